package toolbar

/** Whether the toolbar shows back, shows exit, and is on a capture screen. */
data class ToolbarState(val showBack: Boolean, val showExit: Boolean, val isCapture: Boolean)
