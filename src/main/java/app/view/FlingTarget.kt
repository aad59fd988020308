package app.view

/** A view that can be flung, stopped and asked how far one scroll step moves it. */
interface FlingTarget {
    fun fling(velocity: Float): Boolean

    fun stopScroll()

    fun getScrollOffset(): Float
}
