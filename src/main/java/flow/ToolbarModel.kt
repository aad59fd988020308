package flow

import com.onfido.android.sdk.capture.internal.navigation.Screen

/** The toolbar's view of the flow: its [config] and the screens that a back stack shows. */
class ToolbarModel(@JvmField val config: Config) {
    class Config(private val studioUserFlowExitEnabled: Boolean) {
        fun isStudioUserFlowExitEnabled(): Boolean = studioUserFlowExitEnabled
    }

    companion object {
        /** The screens of [backStack], bottom first. */
        @JvmStatic
        fun resolveScreens(model: ToolbarModel, backStack: List<*>): List<*> = backStack.filterIsInstance<Screen>()
    }
}
