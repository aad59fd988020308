package channel

typealias CallChannel = app.messaging.CallChannel
typealias CallHandler = app.messaging.CallHandler
typealias CallRequest = app.messaging.ChannelCall
typealias CallResult = app.messaging.CallResult
typealias JsonCodec = app.messaging.JsonCodec
typealias Messenger = app.engine.EngineMessenger
typealias StandardCodec = app.messaging.StandardCodec
