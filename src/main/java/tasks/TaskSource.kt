/*
 * Completes its pending task with a result, or with an exception instead.
 */
package tasks

/** Completes its [task]. */
class TaskSource {
    val task = PendingTask()

    fun setResult(result: Any?) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}
