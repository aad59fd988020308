package app.internal

typealias ChannelBinding = app.messaging.MessageChannel
