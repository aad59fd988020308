package app.navigation

/** Shows the screens of a flow, the current one last. */
class ScreenHost {
    val screens = ArrayList<ScreenEntry>()

    /** Leaves the current screen for the one before it. */
    fun exitCurrentScreen() {
        screens.removeAt(screens.lastIndex)
    }
}
