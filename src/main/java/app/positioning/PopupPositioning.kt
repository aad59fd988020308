package app.positioning

object PopupPositioning {
    /**
     * The popup's start on one axis: it starts at [position] (ends there when not [ltr]) and is kept
     * inside the window.
     */
    fun align(position: Int, popupSize: Int, windowSize: Int, ltr: Boolean): Int {
        val start = if (ltr) position else position - popupSize
        return start.coerceIn(0, maxOf(0, windowSize - popupSize))
    }
}
