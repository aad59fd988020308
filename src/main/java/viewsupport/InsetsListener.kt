package viewsupport

import android.view.View

/** Applies window insets to a view and returns what is left of them. */
interface InsetsListener {
    fun applyInsets(view: View, insets: WindowInsetsState): WindowInsetsState
}
