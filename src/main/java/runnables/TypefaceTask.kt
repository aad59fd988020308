/*
 * When run, passes a typeface, possibly null, to its listener on whatever thread runs it.
 */
package runnables

import android.graphics.Typeface
import fontcallbacks.TypefaceListener

/** Hands [typeface] to [listener]. */
class TypefaceTask(val listener: TypefaceListener, val typeface: Typeface?, val kind: Int) : Runnable {
    override fun run() = listener.onTypefaceRetrieved(typeface)
}
