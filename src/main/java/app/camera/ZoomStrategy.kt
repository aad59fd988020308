package app.camera

import android.hardware.camera2.TotalCaptureResult

/** How a camera applies zoom: its limits and the hooks of the capture loop. */
interface ZoomStrategy {
    fun getMaxZoom(): Float

    fun getScale(): Float

    fun onCaptureCompleted(session: TotalCaptureResult)

    fun setCallback(options: requestoptions.RequestOptionsBuilder?)

    fun release()
}
