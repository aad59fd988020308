package androidx.camera.camera2.internal.compat.quirk

/** Stands for CameraX's quirk of devices that support output sizes they do not report. */
class ExtraSupportedOutputSizeQuirk
