package app.channelmessages

typealias ReplyResult = app.messaging.CallResult
