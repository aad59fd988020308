package app.devicequirks

typealias DeviceQuirkRegistry = devicequirks.DeviceQuirkRegistry
