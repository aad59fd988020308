package cameracompat

import android.hardware.camera2.CameraDevice

/** A camera device from API 28 on, where sessions take an executor. */
class DeviceCompatApi28(@JvmField val device: CameraDevice, @JvmField val params: Any?)
