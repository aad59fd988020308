package bridge

typealias MethodResult = app.messaging.CallResult
