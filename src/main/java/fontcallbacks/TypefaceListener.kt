package fontcallbacks

import android.graphics.Typeface

/** Told the outcome of a font request. */
interface TypefaceListener {
    fun onTypefaceRetrieved(typeface: Typeface?)

    fun onTypefaceRequestFailed(reason: Int)
}
