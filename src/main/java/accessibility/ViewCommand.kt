package accessibility

import android.view.View

/** An accessibility action performed on a view; true when it was done. */
interface ViewCommand {
    fun dismissView(view: View): Boolean
}
