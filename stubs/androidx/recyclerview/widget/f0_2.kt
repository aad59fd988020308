package androidx.recyclerview.widget

import android.graphics.Rect
import android.view.ViewGroup

/** Stands for RecyclerView's layout params (shrunk name): margins plus the item decorations' insets [b]. */
class f0_2(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    @JvmField
    val b = Rect()
}
