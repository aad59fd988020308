package viewsupport

import android.view.View
import java.util.WeakHashMap

object ViewSupport {
    /** Per-view state that lives as long as the view. */
    val weakViewMap = WeakHashMap<View, Any>()
}
