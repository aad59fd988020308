package crash

/** Shortens a stack trace; a trace that needs no change comes back as it is. */
fun interface StackTraceFilter {
    fun filterStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement>
}
