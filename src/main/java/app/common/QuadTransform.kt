package app.common

/**
 * Maps points through the column-major 4x4 matrix [m] and widens [out] = [minX, maxX, minY, maxY] to
 * hold them; a matrix that is not [affine] divides by its w term.
 */
class QuadTransform(val affine: Boolean, val m: DoubleArray, val out: DoubleArray, val kind: Int) {
    fun addPoint(x: Double, y: Double) {
        val w = if (affine) 1.0 else m[3] * x + m[7] * y + m[15]
        val px = (m[0] * x + m[4] * y + m[12]) / w
        val py = (m[1] * x + m[5] * y + m[13]) / w
        out[0] = minOf(out[0], px)
        out[1] = maxOf(out[1], px)
        out[2] = minOf(out[2], py)
        out[3] = maxOf(out[3], py)
    }
}
