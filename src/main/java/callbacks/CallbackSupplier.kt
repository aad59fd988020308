package callbacks

import crash.StackTraceFilter

/** Trims a stack trace before it is reported; as a [StackTraceFilter] it trims repeated runs. */
interface CallbackSupplier : StackTraceFilter {
    fun compressStackTrace(traces: Array<StackTraceElement>): Array<StackTraceElement>

    override fun filterStackTrace(stackTrace: Array<StackTraceElement>) = compressStackTrace(stackTrace)
}
