package io.flutter.plugin.editing

import android.view.View
import app.textinput.EditingState

/** Stands for Flutter's listenable editable: the editing state of [view] and who listens to it. */
class f_2(var state: EditingState?, val view: View) {
    val listeners = ArrayList<k_2>()

    fun a(listener: k_2) {
        listeners.add(listener)
    }

    fun e(listener: k_2) {
        listeners.remove(listener)
    }

    fun f(state: EditingState) {
        this.state = state
    }
}
