package androidx.camera.core

/** Stands for CameraX's Preview use case (its class names a preview target). */
class Preview
