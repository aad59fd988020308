package matrix

import android.opengl.Matrix

object MatrixMath {
    /** Sets [a] to a·b, so that [b] applies to points first. */
    @JvmStatic
    fun multiply(a: FloatArray, b: FloatArray) = Matrix.multiplyMM(a, 0, a.copyOf(), 0, b, 0)
}
