package futures

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/** Future helpers over Guava's. */
object FutureUtils {
    /** Tells [callback] the outcome of [future], on [executor]. */
    fun <V> addCallback(future: ListenableFuture<V>, callback: ResultCallback, executor: Executor) {
        Futures.addCallback(future, object : FutureCallback<V> {
            override fun onSuccess(result: V) = callback.onSuccess(result)

            override fun onFailure(t: Throwable) = callback.onFailure(t)
        }, executor)
    }

    /** A view of [future] whose cancellation does not cancel [future]. */
    fun <V> nonCancellationPropagating(future: ListenableFuture<V>): ListenableFuture<V> =
        Futures.nonCancellationPropagating(future)

    /** A future already completed with [value]. */
    @JvmStatic
    fun immediate(value: Any?): ListenableFuture<Any?> = Futures.immediateFuture(value)
}
