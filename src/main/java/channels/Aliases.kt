package channels

typealias JsonCodec = app.messaging.JsonCodec
typealias NamedChannel = app.messaging.CallChannel
