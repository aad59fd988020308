package callbacks

/** The HTTP callback that completes a call's future: DelegatingCallback(future, kind). */
typealias FutureCallbackAdapter = app.sdk.bridge.DelegatingCallback
