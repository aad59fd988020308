package app.measurement

import android.util.Log

/** A log channel: lines at [priority] under [tag], also kept in [monitor] when there is one. */
class LogChannel(private val tag: String, private val priority: Int, private val monitor: MutableList<String>?) {
    fun log(message: String) = write(message)

    fun logOne(value: Any?, message: String) = write(message, value)

    fun logWithValue(value: Any?, message: String) = write(message, value)

    fun logTwo(message: String, a: Any?, b: Any?) = write(message, a, b)

    fun logThree(message: String, a: Any?, b: Any?, c: Any?) = write(message, a, b, c)

    private fun write(message: String, vararg args: Any?) {
        val line = if (args.isEmpty()) message else args.joinToString(", ", "$message: ")
        Log.println(priority, tag, line)
        monitor?.add(line)
    }
}
