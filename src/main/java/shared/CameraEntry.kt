package shared

import android.content.Context
import hardware.CameraManagerWrapper
import settings.CameraSettings

/** One camera by [cameraId], with the manager and settings it shares with the other cameras. */
class CameraEntry(val context: Context, val cameraId: String, val manager: CameraManagerWrapper, val settings: CameraSettings)
