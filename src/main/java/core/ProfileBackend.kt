package core

import android.media.CamcorderProfile

/** Answers which camcorder profiles a camera has. */
interface ProfileBackend {
    fun getProfile(cameraId: Int, quality: Int): CamcorderProfile?

    fun hasCamcorderProfile(cameraId: Int, quality: Int): Boolean
}
