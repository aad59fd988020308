package app.flutter

typealias ReplyResult = app.messaging.CallResult
