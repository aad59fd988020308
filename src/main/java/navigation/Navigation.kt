package navigation

import com.onfido.android.sdk.capture.internal.navigation.Screen

/** A screen that captures a document or face. */
open class CaptureScreen : Screen

/** Leaves the flow. */
fun interface ExitCallback {
    fun invoke()
}

/** The screen from which the flow may not be left. */
object NoExitScreen : Screen {
    @JvmField
    val instance: Screen = this
}
