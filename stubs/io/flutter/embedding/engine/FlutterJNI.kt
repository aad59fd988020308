package io.flutter.embedding.engine

/** Stands for the Flutter engine's native interface; only whether it draws through SurfaceControl. */
class FlutterJNI(private val surfaceControlEnabled: Boolean) {
    fun IsSurfaceControlEnabled(): Boolean = surfaceControlEnabled
}
