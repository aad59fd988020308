package app.logging

typealias CameraLog = core.CameraLog
