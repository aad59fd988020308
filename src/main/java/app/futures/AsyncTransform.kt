package app.futures

import com.google.common.util.concurrent.ListenableFuture

/** Maps a value to a future of the result. */
interface AsyncTransform {
    fun apply(input: Any?): ListenableFuture<Any?>
}
