package app.bridge2

import app.common.QuadTransform
import app.input.ClientInfo
import app.textinput.EditingState
import app.textinput.TextInputConfig

import android.graphics.Rect

import io.flutter.plugin.editing.f_2
import io.flutter.plugin.editing.j_2
import io.flutter.plugin.editing.k_2

/**
 * TEMPORARY placeholder of the first-commit PlatformAdapter (owned by wt-pa): only its text-input
 * methods, copied unchanged. The lead drops this file at merge in favour of the real one.
 */
class PlatformAdapter(var delegate: Any?) {

    fun startInput(clientId: Int, configuration: TextInputConfig) {
        val plugin = delegate as k_2
        plugin.d()
        plugin.f = configuration
        plugin.e = ClientInfo(clientId, 12, j_2.FRAMEWORK_CLIENT)
        // The old h receives e(plugin) before it is replaced. The new h receives a(plugin) only
        // after the rest of the state is set.
        plugin.h.e(plugin)
        val editingState = configuration.stateHolder
        plugin.h = f_2(editingState?.state as EditingState?, plugin.a)
        plugin.e(configuration)
        // This makes the next updateEditingState restart input whatever the text comparison gives.
        plugin.i = true
        if (plugin.e.type == j_2.VIRTUAL_DISPLAY_PLATFORM_VIEW) {
            plugin.p = false
        }
        // Drops any rect that updateBounds stored before this call.
        plugin.m = null
        plugin.h.a(plugin)
    }

    fun updateBounds(width: Double, height: Double, transform: DoubleArray) {
        val plugin = delegate as k_2
        // The slots hold [minX, maxX, minY, maxY], which is how the Rect below reads them.
        val outputPoints = DoubleArray(4)
        // The indices read a column-major 4x4 matrix. The matrix counts as affine only when
        // entries 3 and 7 are zero and entry 15 is one.
        val isAffine: Boolean =
            transform[3] == 0.0 && transform[7] == 0.0 && transform[15] == 1.0
        // Entries 12 and 13 are the translation and entry 15 the w term, so the transformed origin
        // seeds both the minimum and the maximum of each axis.
        outputPoints[0] = transform[12] / transform[15]
        outputPoints[1] = outputPoints[0]
        outputPoints[2] = transform[13] / transform[15]
        outputPoints[3] = outputPoints[2]
        val quadTransform =
            QuadTransform(isAffine, transform, outputPoints, 10)
        quadTransform.addPoint(width, 0.0)
        quadTransform.addPoint(width, height)
        quadTransform.addPoint(0.0, height)
        // Density converts logical to physical pixels. Left and top are truncated and right and
        // bottom are rounded up. With density 2.0 and x running from 10.3 to 50.6, left becomes 20
        // and right becomes 102.
        val scale = plugin.a.context.resources.displayMetrics.density.toDouble()
        plugin.m =
            Rect(
                (outputPoints[0] * scale).toInt(),
                (outputPoints[2] * scale).toInt(),
                Math.ceil(outputPoints[1] * scale).toInt(),
                Math.ceil(outputPoints[3] * scale).toInt(),
            )
    }

    fun updateEditingState(state: EditingState) {
        val plugin = delegate as k_2
        val view = plugin.a
        // i is only recomputed while it is false, so a restart already requested by startInput is
        // not cancelled here. No earlier state, a negative start or an empty range never requests
        // a restart.
        if (!plugin.i) {
            val editingState = plugin.o
            // A restart is needed unless the tracked range keeps the same text.
            plugin.i =
                editingState != null &&
                    editingState.selectionStart >= 0 &&
                    editingState.selectionEnd > editingState.selectionStart &&
                    !((editingState.selectionEnd - editingState.selectionStart ==
                        state.selectionEnd - state.selectionStart) &&
                        (0 until editingState.selectionEnd - editingState.selectionStart).all { index ->
                            editingState.text[index + editingState.selectionStart] ==
                                state.text[index + state.selectionStart]
                        })
        }
        plugin.o = state
        plugin.h.f(state)
        if (plugin.i) {
            plugin.b.restartInput(view)
            // Cleared after restarting, so each request restarts input once.
            plugin.i = false
        }
    }

    fun setFocus(clientId: Int, focused: Boolean) {
        val plugin = delegate as k_2
        val view = plugin.a
        // Gaining focus restarts input at once and clears i. Losing focus only replaces the client
        // info and clears j.
        if (focused) {
            view.requestFocus()
            plugin.e =
                ClientInfo(
                    clientId,
                    12,
                    j_2.VIRTUAL_DISPLAY_PLATFORM_VIEW,
                )
            plugin.b.restartInput(view)
            plugin.i = false
        } else {
            plugin.e =
                ClientInfo(
                    clientId,
                    12,
                    j_2.PHYSICAL_DISPLAY_PLATFORM_VIEW,
                )
            plugin.j = null
        }
    }
}
