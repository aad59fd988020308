package androidx.appcompat.widget

import android.graphics.Insets
import android.graphics.Rect
import android.view.View
import android.view.WindowInsets

/** Stands for appcompat's ViewUtils helper on SDK 29 and later. */
object B1_2 {
    /** Lets [view] fit the system-window [insets] it would get; [insets] becomes what is left, [local] what the view kept. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun a(view: View, insets: Rect, local: Rect) {
        val fitted = view.computeSystemWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(insets)).build(), local)
        insets.set(fitted.systemWindowInsetLeft, fitted.systemWindowInsetTop, fitted.systemWindowInsetRight, fitted.systemWindowInsetBottom)
    }
}
