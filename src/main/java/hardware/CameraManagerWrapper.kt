package hardware

import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Handler

/** The system camera manager, with the handler its callbacks run on. */
class CameraManagerWrapper(val manager: CameraManager?, val handler: Handler) {
    companion object {
        @JvmStatic
        fun from(context: Context, handler: Handler): CameraManagerWrapper =
            CameraManagerWrapper(context.getSystemService(CameraManager::class.java), handler)
    }
}
