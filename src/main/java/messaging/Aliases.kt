package messaging

typealias BasicChannel = app.messaging.MessageChannel
