package androidx.recyclerview.widget

/** Stands for RecyclerView's layout manager (shrunk name): the axis it lays items out and scrolls on. */
open class e0_2 {
    /** 1 vertical, 0 horizontal (LinearLayout's constants), -1 neither. */
    var orientation = -1

    /** Whether it scrolls vertically. */
    fun e(): Boolean = orientation == 1

    /** Whether it scrolls horizontally. */
    fun d(): Boolean = orientation == 0
}
