package tasks

/** The outcome of work that completes later: a result or an exception. */
class PendingTask {
    @Volatile
    var isComplete = false
        private set
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    @Synchronized
    internal fun complete(result: Any?, exception: Exception?) {
        check(!isComplete) { "Task is already complete" }
        this.result = result
        this.exception = exception
        isComplete = true
    }
}
