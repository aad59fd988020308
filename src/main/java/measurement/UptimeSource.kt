package measurement

import android.os.SystemClock

/** Time since boot in milliseconds, sleep included. */
class UptimeSource(@JvmField val kind: Int) {
    fun getTime(): Long = SystemClock.elapsedRealtime()
}
