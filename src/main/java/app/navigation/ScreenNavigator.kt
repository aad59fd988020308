package app.navigation

/** Moves between the screens of a flow; [host] shows them. */
class ScreenNavigator(val host: ScreenHost) {
    companion object {
        /** The entries of [backStack] that show a screen of their own; overlays are left out. */
        @JvmStatic
        fun visibleEntries(navigator: ScreenNavigator, backStack: List<*>): Collection<*> =
            backStack.filter { it is ScreenEntry && !it.overlay }
    }
}
