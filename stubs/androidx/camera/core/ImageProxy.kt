package androidx.camera.core

/** Stands for CameraX's ImageProxy: an image from the camera, freed by [close]. */
interface ImageProxy : AutoCloseable {
    override fun close()
}
