// Stand-in for TensorFlow Lite Support's TensorBuffer (org.tensorflow:tensorflow-lite-support-api, AAR only),
// with the members under the names its callers use (k() is the element size in bytes).
package org.tensorflow.lite.support.tensorbuffer

import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.tensorflow.lite.DataType

/** A tensor's values in a byte buffer, with their type and shape. */
class TensorBuffer private constructor(@JvmField val dataType: DataType, @JvmField val isDynamic: Boolean) {
    @JvmField
    var shape = IntArray(0)

    @JvmField
    var flatSize = 0

    @JvmField
    var buffer: ByteBuffer = ByteBuffer.allocate(0)

    /** Bytes per element. */
    fun k(): Int = dataType.byteSize

    /** Stores [values] with [shape], converted to this buffer's type. */
    fun loadArray(values: FloatArray, shape: IntArray) {
        val bytes = ByteBuffer.allocate(values.size * k()).order(ByteOrder.nativeOrder())
        for (v in values) if (dataType == DataType.FLOAT32) bytes.putFloat(v) else bytes.put(v.toInt().toByte())
        this.shape = shape.clone()
        flatSize = computeFlatSize(shape)
        buffer = bytes.rewind() as ByteBuffer
    }

    companion object {
        @JvmStatic
        fun createDynamic(dataType: DataType) = TensorBuffer(dataType, true)

        @JvmStatic
        fun computeFlatSize(shape: IntArray) = shape.fold(1) { size, n -> size * n }
    }
}
