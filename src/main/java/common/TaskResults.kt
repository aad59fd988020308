package common

import tasks.PendingTask
import tasks.TaskSource

object TaskResults {
    /** A task that has already failed with [exception]. */
    @JvmStatic
    fun forError(exception: Exception): PendingTask = TaskSource().also { it.setException(exception) }.task
}
