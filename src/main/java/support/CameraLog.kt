package support

/** The camera code's log. */
typealias CameraLog = core.CameraLog
