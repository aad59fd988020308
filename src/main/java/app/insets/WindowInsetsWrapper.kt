package app.insets

import android.view.View
import android.view.WindowInsets

/** The platform's window insets with their system-window sides in pixels. */
@Suppress("DEPRECATION")
class WindowInsetsWrapper(private val insets: WindowInsets) {
    val left: Int get() = insets.systemWindowInsetLeft
    val top: Int get() = insets.systemWindowInsetTop
    val right: Int get() = insets.systemWindowInsetRight
    val bottom: Int get() = insets.systemWindowInsetBottom

    fun toWindowInsets(): WindowInsets? = insets

    companion object {
        /** Wraps [insets] that [view] received. */
        @Suppress("UNUSED_PARAMETER")
        fun of(view: View, insets: WindowInsets): WindowInsetsWrapper = WindowInsetsWrapper(insets)
    }
}

/** Applies window insets to a view and gives back what is left. */
interface ReportSenderHost {
    fun onApplyInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper
}

object ViewInsetsHelper {
    /** The insets that the window gives [view]'s root, or null while it is not attached. */
    fun getRootWindowInsets(view: View): WindowInsetsWrapper? = view.rootWindowInsets?.let { WindowInsetsWrapper.of(view, it) }
}
