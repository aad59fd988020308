package com.google.android.material.behavior

import android.view.View

/** Stands for Material's swipe-to-dismiss behaviour: whether a view may be swiped away, and which way. */
open class SwipeDismissBehavior<V : View> {
    /** Swipe direction: 0 start to end, 1 end to start, 2 either. */
    @JvmField
    var d = 2

    /** Whether [view] may be swiped away. */
    open fun w(view: View): Boolean = true
}
