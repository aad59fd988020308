package matrix

import android.view.View

/** Fills a 4x4 matrix that maps [view]'s coordinates to its window's. */
interface ViewTransformer {
    fun transformPoints(view: View, dst: FloatArray)
}
