package app.billing

import app.callbacks.CallbackArgument
import app.dispatch.TaggedAdapter
import app.messaging.CallException
import app.messaging.MessageReply

/**
 * Hands the Dart side's reply to [callback]: an empty list is success, a list of three is the error
 * (code, message, details), and no reply means nobody listens on [channelName].
 */
class PurchaseListener(val callback: TaggedAdapter, val channelName: String, val kind: Int) : MessageReply {
    override fun reply(reply: Any?) {
        val list = reply as List<*>?
        val error =
            when {
                list == null -> CallException("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
                list.size > 1 -> CallException(list[0] as String, list[1] as String?, list[2])
                else -> null
            }
        callback.invokeCallback(Outcome(error))
    }

    /** The outcome of one message: [error] is null on success. */
    class Outcome(val error: CallException?) : CallbackArgument() {
        override fun toString() = error?.let { "error ${it.code}: ${it.message}" } ?: "success"
    }
}
