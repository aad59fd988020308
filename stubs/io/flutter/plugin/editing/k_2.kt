package io.flutter.plugin.editing

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.bridge2.PlatformAdapter
import app.input.ClientInfo
import app.internal.TaskDispatcher
import app.textinput.EditingState
import app.textinput.TextInputConfig

/**
 * Stands for Flutter's text-input plugin: the view [a] that takes input-method input, and its client's state.
 * On creation it hands the text-input [channel] its handler.
 */
class k_2(val a: View, channel: TaskDispatcher) {
    val b = a.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /** The current client. */
    lateinit var e: ClientInfo

    /** The current client's configuration. */
    var f: TextInputConfig? = null

    /** The editable that the input method edits. */
    var h = f_2(null, a)

    /** Whether the next editing state restarts input. */
    var i = false

    /** The autofill entry that the client brought. */
    var j: Any? = null

    /** The client's bounds in window pixels. */
    var m: Rect? = null

    /** The last editing state that the framework sent. */
    var o: EditingState? = null

    /** Whether the input connection is locked to a platform view. */
    var p = false

    /** Forgets the last client's editing state. */
    fun d() {
        o = null
    }

    /** Takes the client's autofill entry. */
    fun e(configuration: TextInputConfig) {
        j = configuration.stateHolder
    }

    init {
        channel.secondary = PlatformAdapter(this)
    }
}
