package app.navigation

/** One entry of a back stack; an [overlay] (a dialog or sheet) shows over the screen below it. */
data class ScreenEntry(val name: String, val overlay: Boolean = false)
