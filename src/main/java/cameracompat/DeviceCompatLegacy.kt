package cameracompat

import android.hardware.camera2.CameraDevice

/** A camera device below API 28, where sessions take a handler. */
class DeviceCompatLegacy(@JvmField val device: CameraDevice, @JvmField val params: HandlerParams)
