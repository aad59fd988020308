package app.engine

import app.messaging.JsonCodec
import app.messaging.MessageHandler
import app.messaging.ReplyCallback
import app.tasks.BackgroundQueue
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

/** The engine's binary messenger: channel name → handler, and messages sent to a name. */
interface EngineMessenger {
    fun send(channel: String, buffer: ByteBuffer?, reply: ReplyCallback?)

    /** Sets (or with null clears) the handler of channel [channel], run on [queue] when one is given. */
    fun setMessageHandler(channel: String, handler: MessageHandler?, queue: BackgroundQueue?)

    /** Makes a new queue that handlers can be run on. */
    fun makeBackgroundTaskQueue(options: JsonCodec?): BackgroundQueue
}

/**
 * The messenger between the platform side and the Dart side: each side registers handlers by
 * channel name, and a message sent to a name reaches the handler registered there.
 */
class DartMessenger : EngineMessenger {
    private val handlers = ConcurrentHashMap<String, Pair<MessageHandler, BackgroundQueue?>>()

    override fun send(channel: String, buffer: ByteBuffer?, reply: ReplyCallback?) {
        val entry = handlers[channel]
        if (entry == null) {
            reply?.reply(null)
            return
        }
        val message = buffer?.duplicate()?.also { it.rewind() }
        val deliver = Runnable { entry.first.onMessage(message, reply ?: ReplyCallback {}) }
        entry.second?.executor?.execute(deliver) ?: deliver.run()
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?, queue: BackgroundQueue?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler to queue
    }

    override fun makeBackgroundTaskQueue(options: JsonCodec?): BackgroundQueue = BackgroundQueue()
}
