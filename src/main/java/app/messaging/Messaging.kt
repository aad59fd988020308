package app.messaging

import app.engine.EngineMessenger
import app.tasks.BackgroundQueue
import java.nio.ByteBuffer

fun interface ReplyCallback {
    fun reply(reply: ByteBuffer?)
}

fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: ReplyCallback)
}

/** The binary messenger that channels are built on. */
interface Messenger : EngineMessenger {
    /** Sets the handler of channel [channel] on no particular queue. */
    fun setMessageHandler(channel: String, handler: MessageHandler?)

    /** Sends [buffer] to channel [channel] and wants no reply. */
    fun send(channel: String, buffer: ByteBuffer?)
}

open class ChannelCall(@JvmField val method: String?, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = when (arguments) {
        is Map<*, *> -> arguments[key] as T?
        is org.json.JSONObject -> (if (arguments.isNull(key)) null else arguments.get(key)) as T?
        else -> throw ClassCastException()
    }
}

/** The answer to one method call: exactly one of these is called. */
interface CallResult {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}

interface CallHandler {
    fun onMethodCall(call: ChannelCall, result: CallResult)
}

/** The reply to a message sent on a basic message channel. */
fun interface MessageReply {
    fun reply(reply: Any?)
}

/** A reply envelope that carries an error. */
class CallException(val code: String, message: String?, val details: Any?) : RuntimeException(message)

/** A method channel: method calls and their replies on one channel name, with one codec. */
open class CallChannel(
    val messenger: EngineMessenger,
    val name: String,
    val codec: MethodCodec,
    val queue: BackgroundQueue? = null,
) {
    fun setHandler(handler: CallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h -> MessageHandler { message, reply -> handle(h, message, reply) } }, queue)
    }

    fun setCallHandler(handler: CallHandler?) = setHandler(handler)

    fun invokeMethod(method: String, arguments: Any?, callback: CallResult?) {
        messenger.send(name, codec.encodeMethodCall(ChannelCall(method, arguments)), callback?.let { c ->
            ReplyCallback { reply ->
                if (reply == null) {
                    c.notImplemented()
                } else {
                    try {
                        c.success(codec.decodeEnvelope(reply))
                    } catch (e: CallException) {
                        c.error(e.code, e.message, e.details)
                    }
                }
            }
        })
    }

    private fun handle(handler: CallHandler, message: ByteBuffer?, reply: ReplyCallback) {
        val result = object : CallResult {
            override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

            override fun notImplemented() = reply.reply(null)
        }
        try {
            handler.onMethodCall(codec.decodeMethodCall(message), result)
        } catch (e: Exception) {
            result.error("error", e.message, null)
        }
    }
}

/** A basic message channel: messages and replies on one channel name, with one codec. */
open class MessageChannel(
    val messenger: EngineMessenger,
    val name: String,
    val codec: MessageCodec,
    val queue: BackgroundQueue?,
    val flags: Int,
    val unused: Boolean,
) {
    fun send(message: Any?, reply: MessageReply?) {
        messenger.send(name, codec.encodeMessage(message), reply?.let { r -> ReplyCallback { r.reply(codec.decodeMessage(it)) } })
    }
}
