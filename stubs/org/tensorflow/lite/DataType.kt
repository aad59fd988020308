// Stand-in for TensorFlow Lite's tensor element types (org.tensorflow:tensorflow-lite-api, AAR only).
package org.tensorflow.lite

/** Element type of a tensor, with its size in bytes. */
enum class DataType(@JvmField val byteSize: Int) {
    FLOAT32(4),
    INT32(4),
    UINT8(1),
    INT64(8),
}
