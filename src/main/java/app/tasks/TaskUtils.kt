package app.tasks

import com.google.android.gms.tasks.Task

object TaskUtils {
    /** A task that has already succeeded with [result]. */
    fun forResult(result: Any?): Task<*> =
        object : Task<Any?>() {
            override fun isComplete() = true

            override fun isSuccessful() = true

            override fun getResult() = result

            override fun getException(): Exception? = null
        }
}
