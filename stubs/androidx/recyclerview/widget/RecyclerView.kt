package androidx.recyclerview.widget

import android.content.Context
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Stands for androidx's RecyclerView (members under their shrunk names): a scrolling view whose
 * layout manager [n] tells the axis it scrolls, with fling, stop and the scroll factors.
 */
open class RecyclerView(context: Context) : ViewGroup(context) {
    /** The layout manager. */
    @JvmField
    var n: e0_2 = e0_2()

    /** Pixels scrolled per unit of a vertical scroll event. */
    @JvmField
    var d1: Float = ViewConfiguration.get(context).scaledVerticalScrollFactor

    /** Pixels scrolled per unit of a horizontal scroll event. */
    @JvmField
    var b1: Float = ViewConfiguration.get(context).scaledHorizontalScrollFactor

    /** The velocities of the running fling, both 0 when none runs. */
    var flingVelocityX = 0
    var flingVelocityY = 0

    /** Stops the running scroll or fling. */
    fun o0() {
        flingVelocityX = 0
        flingVelocityY = 0
    }

    /** Starts a fling, each velocity limited to [maxVelocity]; false when there is nothing to fling. */
    fun I(velocityX: Int, velocityY: Int, unused: Int, maxVelocity: Int): Boolean {
        if (velocityX == 0 && velocityY == 0) return false
        flingVelocityX = velocityX.coerceIn(-maxVelocity, maxVelocity)
        flingVelocityY = velocityY.coerceIn(-maxVelocity, maxVelocity)
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
