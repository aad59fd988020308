package app.view

import android.view.View

/** Told the window insets that reach a view; returns the insets left for the others. */
interface InsetsListener {
    fun onApplyWindowInsets(view: View?, insets: InsetsSnapshot?): InsetsSnapshot?
}
