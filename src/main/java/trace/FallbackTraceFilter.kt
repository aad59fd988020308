package trace

import crash.StackTraceFilter

/** Keeps the first and last 512 frames of a trace longer than 1024 frames. */
class FallbackTraceFilter(val kind: Int) : StackTraceFilter {
    override fun filterStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        if (stackTrace.size <= 1024) return stackTrace
        return stackTrace.copyOfRange(0, 512) + stackTrace.copyOfRange(stackTrace.size - 512, stackTrace.size)
    }
}
