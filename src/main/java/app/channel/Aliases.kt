package app.channel

typealias CallResult = app.messaging.CallResult
typealias MethodHandler = app.messaging.CallHandler
typealias MethodInvocation = app.messaging.ChannelCall
