/*
 * Keeps an analytics host's session state, flag overrides and logged events in one object built
 * from a Context. SessionPreferences wraps a private SharedPreferences file named "measurement",
 * and each Setting reads and writes one key of it. MeasurementConfig resolves flags from host
 * overrides, falling back to each flag's default. EventLogger keeps properties and events in
 * memory only, and SessionTracker shares the host's logger.
 */
package measurement

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import app.measurement.MeasurementLogger
import app.measurement.MeasurementService

/** The analytics host: stored session state, log, flags and the events logged so far. */
class MeasurementHost(context: Context) {
    @JvmField
    val preferences = SessionPreferences(context.getSharedPreferences("measurement", Context.MODE_PRIVATE))

    @JvmField
    val logger = MeasurementLogger()

    @JvmField
    val config = MeasurementConfig()

    @JvmField
    val eventLogger = EventLogger()

    /**
     * Read back through isEnabled(); nothing in this class changes it.
     */
    @JvmField
    var enabled = true

    /**
     * Private, so callers reach it only through sessionTracker(); it logs through the same logger
     * as the public field.
     */
    private val tracker = SessionTracker(logger)

    fun isEnabled() = enabled

    fun sessionTracker() = tracker

    companion object {
        /**
         * Each of these three helpers passes its argument unchanged to
         * MeasurementService.checkInitialized.
         */
        @JvmStatic
        fun ensurePreferences(preferences: Any?) = MeasurementService.checkInitialized(preferences)

        @JvmStatic
        fun ensureLogger(logger: Any?) = MeasurementService.checkInitialized(logger)

        @JvmStatic
        fun ensureEventLogger(eventLogger: Any?) = MeasurementService.checkInitialized(eventLogger)
    }
}

/** Session state kept across launches; a session expires after [sessionTimeout] ms without activity. */
class SessionPreferences(prefs: SharedPreferences) {
    @JvmField
    val lastActiveTime = Setting(prefs, "last_active_time", 0L)

    @JvmField
    val sessionPending = Setting(prefs, "session_pending", false)

    @JvmField
    val sessionId = Setting(prefs, "session_id", 0L)

    @JvmField
    val sessionExtra = Setting<String?>(prefs, "session_extra", null)

    @JvmField
    var sessionTimeout = 1800000L

    /**
     * The comparison is strict: with lastActiveTime 1000, now 1801000 is not expired but 1801001
     * is.
     */
    fun isSessionExpired(now: Long) = now - lastActiveTime.get() > sessionTimeout
}

/** One stored value. */
class Setting<T>(private val prefs: SharedPreferences, private val key: String, private val default: T) {
    @Suppress("UNCHECKED_CAST")
    fun get(): T = (prefs.all[key] ?: default) as T

    fun set(value: T) {
        val editor = prefs.edit()
        // Long and Boolean get typed puts; anything else, including null, goes to putString, and a
        // null there removes the key, so get() returns the default again.
        when (value) {
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value as String?)
        }
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }
}

/** Flag values set for this host; an unset flag has its default. */
class MeasurementConfig {
    @JvmField
    val overrides = HashMap<String, Boolean>()

    /**
     * scope is ignored; an override wins, else the default, so an unset elapsedSessionTime reads
     * false.
     */
    fun isFlagSet(scope: String?, flag: MeasurementFlag) = overrides[flag.name] ?: flag.default
}

/** The user properties set and the events logged, in order. */
class EventLogger {
    @JvmField
    val properties = HashMap<String, Any?>()

    @JvmField
    val events = ArrayList<Pair<String, Bundle>>()

    fun setProperty(time: Long, value: Any?, origin: String, name: String) {
        // Only the value is kept; time and origin are dropped, and a repeated name replaces the
        // earlier value.
        properties[name] = value
    }

    fun logEvent(time: Long, elapsed: Long, params: Bundle, origin: String, name: String) {
        // Appended in call order, repeats kept; the time, elapsed and origin arguments are not
        // stored.
        events.add(name to params)
    }
}

class SessionTracker(private val logger: MeasurementLogger) {
    /**
     * Only writes a verbose log line; no stored session state is changed.
     */
    fun onSessionExpired() = logger.verbose.log("Session expired")
}
