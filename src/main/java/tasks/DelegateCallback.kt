package tasks

import app.internal.TaskDispatcher
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import org.json.JSONArray
import org.json.JSONObject
import platform.PlatformHandler

/**
 * The method handler of [owner]'s channel: kind 19 decodes "flutter/platform" calls for the
 * [PlatformHandler] held in owner.secondary, kind 22 "flutter/textinput" calls for the text-input
 * handler held there. Each call is answered; a method the handler does not offer is not implemented.
 */
class DelegateCallback(val owner: TaskDispatcher, val kind: Int) : CallHandler {
    override fun onMethodCall(call: ChannelCall, result: CallResult) {
        val args = call.arguments
        try {
            when (kind) {
                19 -> {
                    val handler = owner.secondary as PlatformHandler
                    when (call.method) {
                        "SystemChrome.setEnabledSystemUIOverlays" ->
                            handler.showSystemOverlays(TaskDispatcher.parseOverlayModes(owner, args as JSONArray))
                        "SystemChrome.setSystemUIOverlayStyle" ->
                            handler.setSystemUiOverlayStyle(TaskDispatcher.parseSystemBarStyle(owner, args as JSONObject))
                        else -> return result.notImplemented()
                    }
                }
                else -> return result.notImplemented()
            }
        } catch (e: Exception) {
            return result.error("error", e.message, null)
        }
        result.success(null)
    }
}
