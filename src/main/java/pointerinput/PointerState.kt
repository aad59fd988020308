package pointerinput

/** The last known state of a pointer that is down. */
class PointerState(@JvmField val down: Boolean, @JvmField val uptime: Long, @JvmField val screenPosition: Long)
