package devicequirks

import quirks.QuirkSet

/** The quirks of the device the app runs on; none are known for the devices this library targets. */
object DeviceQuirkRegistry {
    @JvmField
    val quirks: QuirkSet = QuirkSet(emptyList())

    /** The same quirks, under the name that the work code reads. */
    @JvmField
    val all: QuirkSet = quirks
}
