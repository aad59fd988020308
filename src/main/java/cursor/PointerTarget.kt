package cursor

import android.view.PointerIcon

/** A view whose mouse pointer icon can be set. */
interface PointerTarget {
    fun setPointerIcon(icon: PointerIcon?)
}
