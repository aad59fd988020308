package binding

import review.RequestReviewCallback
import review.ReviewConnection
import tasks.TaskSource

/** Sends the review request through [connection]; a failure to send fails [failures]. */
class BindTask(
    val connection: ReviewConnection,
    val source: TaskSource,
    val failures: TaskSource,
    val callback: RequestReviewCallback,
) : Runnable {
    override fun run() {
        try {
            connection.requestInAppReview(callback.client.packageName, callback)
        } catch (e: Exception) {
            failures.setException(e)
        }
    }
}
