package app.engine

import app.messaging.JsonCodec
import app.messaging.MessageHandler
import app.messaging.ReplyCallback
import app.tasks.BackgroundQueue
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

/** The engine's binary messenger: channel name → handler, and messages sent to a name. */
interface EngineMessenger {
    fun sendBinary(s: String, buffer: ByteBuffer?, reply: ReplyCallback?)

    /** Sets (or with null clears) the handler of channel [s], run on [queue] when one is given. */
    fun sendWithReply(s: String, handler: MessageHandler?, queue: BackgroundQueue?)

    /** Makes a new queue that handlers can be run on. */
    fun registerHandler(options: JsonCodec?): BackgroundQueue
}

typealias EngineBinding = app.messaging.Messenger

/**
 * The messenger between the platform side and the Dart side: each side registers handlers by
 * channel name, and a message sent to a name reaches the handler registered there.
 */
class DartMessenger : EngineMessenger {
    private val handlers = ConcurrentHashMap<String, Pair<MessageHandler, BackgroundQueue?>>()

    override fun sendBinary(s: String, buffer: ByteBuffer?, reply: ReplyCallback?) {
        val entry = handlers[s]
        if (entry == null) {
            reply?.reply(null)
            return
        }
        val message = buffer?.duplicate()?.also { it.rewind() }
        val deliver = Runnable { entry.first.onMessage(message, reply ?: ReplyCallback {}) }
        entry.second?.executor?.execute(deliver) ?: deliver.run()
    }

    override fun sendWithReply(s: String, handler: MessageHandler?, queue: BackgroundQueue?) {
        if (handler == null) handlers.remove(s) else handlers[s] = handler to queue
    }

    override fun registerHandler(options: JsonCodec?): BackgroundQueue = BackgroundQueue()
}
