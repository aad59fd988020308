package androidx.camera.view

import android.graphics.SurfaceTexture

/** Stands for CameraX's TextureView implementation (shrunk name): [j] is its detached texture. */
open class x_2 {
    @JvmField
    var j: SurfaceTexture? = null
}
