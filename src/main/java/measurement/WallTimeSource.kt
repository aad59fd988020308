package measurement

/** Wall-clock time in milliseconds. */
class WallTimeSource(@JvmField val kind: Int) {
    fun getTime(): Long = System.currentTimeMillis()
}
