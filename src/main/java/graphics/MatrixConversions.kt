package graphics

object MatrixConversions {
    /** Writes the 3x3 [matrix] into [dst] as a column-major 4x4 matrix that leaves z alone. */
    @JvmStatic
    fun copyToArray(matrix: android.graphics.Matrix, dst: FloatArray) {
        val v = FloatArray(9)
        matrix.getValues(v)
        floatArrayOf(v[0], v[3], 0f, v[6], v[1], v[4], 0f, v[7], 0f, 0f, 1f, 0f, v[2], v[5], 0f, v[8]).copyInto(dst)
    }
}
