package callbacks

/** PlatformDispatcher's future callback: `TaskCallback(dispatcher, 22)` reports a failure to its encoder. */
typealias TaskCallback = app.dispatch.TaggedAdapter
