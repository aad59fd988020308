/*
 * Wraps CameraCharacteristics so each lookup goes through get, which returns the key's value or
 * null.
 */
package cameracompat

import android.hardware.camera2.CameraCharacteristics

/** Reads a camera's characteristics. */
class CharacteristicsCompat(private val characteristics: CameraCharacteristics) {
    fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}
