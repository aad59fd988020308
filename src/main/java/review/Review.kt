package review

import android.os.Handler
import com.google.android.gms.common.api.Status
import logging.TaggedLogger
import tasks.TaskSource

/** The app's client of the store's review service, reached through [connection] when bound. */
class ReviewClient(val packageName: String, val connection: ReviewConnection?) {
    companion object {
        @JvmField
        val logger = TaggedLogger("ReviewService", false)
    }
}

/** The binding to the store's review service, which the store app provides. */
interface ReviewConnection {
    /** The handler of the service thread. */
    fun handler(): Handler

    /** Asks the service for a review flow for [packageName]; it answers on [callback]. */
    fun requestInAppReview(packageName: String, callback: RequestReviewCallback)
}

/** Completes [source] with the review flow info that the service sends back. */
class RequestReviewCallback(val client: ReviewClient, val source: TaskSource, val unused: TaskSource) {
    fun onReviewFlowInfo(info: Any?) {
        source.setResult(info)
    }
}

/** A review request failed with [status]. */
class ReviewFailure(val status: Status) : Exception(status.statusMessage)
