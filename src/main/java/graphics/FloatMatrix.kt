package graphics

import android.opengl.Matrix

/** Column-major 4x4 matrices in a FloatArray(16). */
object FloatMatrix {
    @JvmStatic
    fun setIdentity(m: FloatArray) = Matrix.setIdentityM(m, 0)

    @JvmStatic
    fun translate(m: FloatArray, x: Float, y: Float) = Matrix.translateM(m, 0, x, y, 0f)
}
