package app.view

/** The window insets at one moment, in pixels. */
data class InsetsSnapshot(val top: Int)
