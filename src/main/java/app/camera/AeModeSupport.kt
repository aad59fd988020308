package app.camera

import android.hardware.camera2.CameraCharacteristics

object AeModeSupport {
    /** [mode] when the camera lists it among its AE modes; else ON (1) when listed, else OFF (0). */
    @JvmStatic
    fun resolveAeMode(compat: cameracompat.CharacteristicsCompat, mode: Int): Int {
        val modes = compat.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES) ?: IntArray(0)
        return if (mode in modes) mode else if (1 in modes) 1 else 0
    }
}
