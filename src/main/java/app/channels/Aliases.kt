package app.channels

typealias ChannelBridge = app.messaging.MessageChannel
