package completers

import java.util.concurrent.CompletableFuture

/** A future that its producer completes with a value or fails with an error. */
open class ResultCompleter : CompletableFuture<Any?>() {
    open fun fail(e: Throwable) {
        completeExceptionally(e)
    }
}
