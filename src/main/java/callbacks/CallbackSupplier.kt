package callbacks

/** Trims a stack trace before it is reported. */
interface CallbackSupplier {
    fun compressStackTrace(traces: Array<StackTraceElement>): Array<StackTraceElement>
}
