package imaging

import android.graphics.Bitmap
import org.tensorflow.lite.DataType
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

/** An image that a model can take as input. */
interface ImageSource {
    fun clone(): Any

    fun getBitmap(): Bitmap

    fun toTensorBuffer(dataType: DataType): TensorBuffer

    fun getColorMode(): ColorMode
}
