package embedding

import android.content.Context
import android.view.View
import cursor.PointerTarget

/** The view that hosts the engine's output; the mouse pointer over it takes the icon it is given. */
open class HostView(context: Context) : View(context), PointerTarget
