package platformcompat

/** Clocks of the platform. */
object Clocks {
    /** Monotonic time in microseconds. */
    fun uptimeMicros(): Long = System.nanoTime() / 1000
}

/** A compatibility helper for SDK levels below 28, created with its flags. */
open class ImplBase(val flags: Int)

/** The same helper for SDK 28 and up. */
class ImplApi28(flags: Int) : ImplBase(flags)
