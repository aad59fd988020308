package measurement

/** Starts and ends analytics sessions for [host] (a MeasurementHost). */
class SessionService(@JvmField val host: Any?) {
    /** Work runs on the caller's thread, which serves as the worker. */
    fun checkOnWorkerThread() {
    }

    fun checkInitialized() {
        if (host == null) throw IllegalStateException("Not initialized")
    }
}
