package app.graphics

import android.graphics.Rect

object InsetsFactory {
    /** Insets as a rect: left, top, right and bottom in pixels. */
    fun create(left: Int, top: Int, right: Int, bottom: Int): Rect = Rect(left, top, right, bottom)
}
