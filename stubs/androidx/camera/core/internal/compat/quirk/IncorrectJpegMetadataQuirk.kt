package androidx.camera.core.internal.compat.quirk

import androidx.camera.core.impl.T_2

/** Stands for CameraX's quirk of devices that write wrong JPEG metadata. */
class IncorrectJpegMetadataQuirk : T_2
