// Stand-in for CameraX camera2's quirk "torch is needed as flash for 3A updates" (androidx.camera:camera-camera2).
package androidx.camera.camera2.internal.compat.quirk

import cameracompat.CharacteristicsCompat

/** Present on cameras whose 3A needs the torch when they fire flash; [a] is the camera's characteristics. */
class TorchFlashRequiredFor3aUpdateQuirk(@JvmField val a: CharacteristicsCompat)
