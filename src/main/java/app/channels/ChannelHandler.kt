package app.channels

import app.dispatch.TaggedAdapter
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import app.platform.PlatformDispatcher

/**
 * Handles the calls of one system channel for [adapter]; [kind] names the channel: 23 mouse
 * cursor, 25 scribe, 26 spell check. The calls go to what the adapter's target holds once its
 * owner sets it; until then they are answered "not implemented".
 */
class ChannelHandler(private val adapter: TaggedAdapter, private val kind: Int) : CallHandler {
    override fun onMethodCall(call: ChannelCall, result: CallResult) {
        val target = adapter.target
        when {
            target == null -> result.notImplemented()
            kind == 23 -> {
                if (call.method == "activateSystemCursor") {
                    (target as PlatformDispatcher).setPointerIcon(call.argument<String>("kind")!!)
                    result.success(true)
                } else {
                    result.notImplemented()
                }
            }
            else -> (target as CallHandler).onMethodCall(call, result)
        }
    }
}
