package settings

/** Settings that the cameras of one session share. */
class CameraSettings(val kind: Int)
