package app.callbacks

/** PlatformAdapter's callback: `CallbackAdapter(function, 16).invokeCallback(argument)` runs the function. */
typealias CallbackAdapter = app.dispatch.TaggedAdapter
