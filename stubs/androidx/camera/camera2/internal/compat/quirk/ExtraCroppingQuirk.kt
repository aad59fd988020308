package androidx.camera.camera2.internal.compat.quirk

import androidx.camera.core.impl.T_2

/** Stands for CameraX's quirk of devices that crop their output more than asked. */
class ExtraCroppingQuirk : T_2
