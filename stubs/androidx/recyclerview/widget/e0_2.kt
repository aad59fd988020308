package androidx.recyclerview.widget

import android.view.View
import android.view.ViewGroup

/** Stands for RecyclerView's layout manager (shrunk name): the axis it lays items out and scrolls on. */
open class e0_2 {
    /** 1 vertical, 0 horizontal (LinearLayout's constants), -1 neither. */
    var orientation = -1

    /** Whether it scrolls vertically. */
    fun e(): Boolean = orientation == 1

    /** Whether it scrolls horizontally. */
    fun d(): Boolean = orientation == 0

    /** The list it lays out, whose padding and children it reads. */
    @JvmField
    var host: ViewGroup? = null

    /** The width it lays out in, set when the list is measured. */
    @JvmField
    var n = 0

    /** The list's left padding. */
    fun D(): Int = host?.paddingLeft ?: 0

    /** The list's right padding. */
    fun E(): Int = host?.paddingRight ?: 0

    /** The list's child at [index], or null. */
    fun u(index: Int): View? = host?.getChildAt(index)
}
