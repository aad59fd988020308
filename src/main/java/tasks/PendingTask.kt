package tasks

/** Work that runs when it is started, or the outcome of work that completes later: a result or an exception. */
open class PendingTask(private val action: Runnable? = null) : Runnable {
    @Volatile
    var isComplete = false
        private set
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    override fun run() {
        action?.run()
    }

    @Synchronized
    internal fun complete(result: Any?, exception: Exception?) {
        check(!isComplete) { "Task is already complete" }
        this.result = result
        this.exception = exception
        isComplete = true
    }
}
