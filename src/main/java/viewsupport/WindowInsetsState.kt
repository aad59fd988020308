package viewsupport

/** A view's window insets, in pixels. */
data class WindowInsetsState(val left: Int, val top: Int, val right: Int, val bottom: Int)
