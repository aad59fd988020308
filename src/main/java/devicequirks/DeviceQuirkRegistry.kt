package devicequirks

import quirks.QuirkSet

/** The quirks of the device the app runs on; none are known for the devices this library targets. */
object DeviceQuirkRegistry {
    @JvmField
    val quirks: QuirkSet = QuirkSet(emptyList())
}
