// Stand-in for CameraX camera2's quirk "device supports extra surface combinations" (androidx.camera:camera-camera2).
package androidx.camera.camera2.internal.compat.quirk

/** Present on devices that support more surface combinations than their hardware level says. */
class ExtraSupportedSurfaceCombinationsQuirk
