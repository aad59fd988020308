package tasks

import app.bridge2.PlatformAdapter
import app.internal.TaskDispatcher
import app.messaging.CallHandler
import app.messaging.CallResult
import app.messaging.ChannelCall
import app.textinput.Autofill
import app.textinput.EditingState
import app.textinput.TextInputConfig
import org.json.JSONArray
import org.json.JSONObject
import platform.PlatformHandler

/**
 * The method handler of [owner]'s channel. Kind 19 decodes "flutter/platform" calls for the
 * [PlatformHandler] that its caller puts in owner.secondary; kind 22 decodes "flutter/textinput"
 * calls for the [PlatformAdapter] of the text-input plugin held there. Each call is answered (the
 * channel answers a thrown exception as an error), and a method that the handler does not offer is
 * not implemented.
 */
class DelegateCallback(val owner: TaskDispatcher, val kind: Int) : CallHandler {
    override fun onMethodCall(call: ChannelCall, result: CallResult) {
        val args = call.arguments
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
            else -> {
                val adapter = owner.secondary as PlatformAdapter
                when (call.method) {
                    "TextInput.setClient" -> {
                        val autofill = (args as JSONArray).getJSONObject(1).optJSONObject("autofill")
                        val state = autofill?.optJSONObject("editingValue")?.let(::editingState)
                        adapter.startInput(args.getInt(0), TextInputConfig(autofill?.let { Autofill(state) }))
                    }
                    "TextInput.setEditingState" -> adapter.updateEditingState(editingState(args as JSONObject))
                    "TextInput.setEditableSizeAndTransform" -> {
                        val transform = (args as JSONObject).getJSONArray("transform")
                        adapter.updateBounds(args.getDouble("width"), args.getDouble("height"), DoubleArray(16) { transform.getDouble(it) })
                    }
                    "TextInput.setPlatformViewClient" ->
                        adapter.setFocus((args as JSONObject).getInt("platformViewId"), args.optBoolean("usesVirtualDisplay"))
                    else -> return result.notImplemented()
                }
            }
        }
        result.success(null)
    }

    private fun editingState(json: JSONObject) = EditingState(
        json.getString("text"),
        json.getInt("selectionBase"),
        json.getInt("selectionExtent"),
        json.getInt("composingBase"),
        json.getInt("composingExtent"),
    )
}
