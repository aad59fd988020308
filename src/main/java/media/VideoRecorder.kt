package media

import java.io.Closeable

/** A video recorder: the recording in progress, how it was stopped, and the recordings it has finalized. */
class VideoRecorder {
    var activeRecording: Any? = null
    var audioFailure: Throwable? = null
    var stopErrorCode = 0
    var stopErrorCause: Throwable? = null

    /** Each finalized recording's error code and cause, in order. */
    val finalized = ArrayList<Pair<Int, Throwable?>>()

    /** Closes the recording's output, ends it and records its code and cause. */
    fun finalizeRecording(code: Int, cause: Throwable?) {
        (activeRecording as? Closeable)?.close()
        activeRecording = null
        finalized.add(code to cause)
    }
}
