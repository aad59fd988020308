package encoder

import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.atomic.AtomicBoolean

/** An encoder input buffer: stamped, flagged, then submitted once to [queue]; [terminationFuture] completes then. */
class EncoderInputBuffer(private val queue: MutableCollection<EncoderInputBuffer>) {
    val terminated = AtomicBoolean(false)
    var presentationTimeUs = 0L
    var endOfStream = false
    val terminationFuture: SettableFuture<Any?> = SettableFuture.create()

    fun submit() {
        check(!terminated.getAndSet(true)) { "The buffer is submitted or canceled." }
        queue.add(this)
        terminationFuture.set(null)
    }
}
