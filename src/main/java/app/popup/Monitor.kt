package app.popup

import app.layout.IntRect
import app.layout.Mode

/** Places a popup: the result packs x in the upper and y in the lower 32 bits. */
interface Monitor {
    fun calculatePosition_llwVHH4(anchor: IntRect, windowSize: Long, layoutDirection: Mode, popupContentSize: Long): Long
}
