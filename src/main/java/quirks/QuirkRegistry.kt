package quirks

/** The device quirks that apply on this device. */
typealias QuirkRegistry = devicequirks.DeviceQuirkRegistry
