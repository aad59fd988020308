package app.camera

import java.util.concurrent.Future

/** The states of a capture session, in order. */
enum class SessionState {
    UNINITIALIZED, INITIALIZED, GET_SURFACE, OPENING, OPENED, CLOSED, RELEASING, RELEASED
}

/** Opens capture sessions; [stop] cancels the open in progress. */
class SessionOpener {
    @Volatile
    @JvmField
    var pending: Future<*>? = null

    fun stop() {
        pending?.cancel(true)
    }
}

/** A capture session: its state and opener, changed under [lock]. */
class SessionController {
    @JvmField
    val lock = Any()

    @JvmField
    val sessionOpener = SessionOpener()

    @Volatile
    @JvmField
    var state = SessionState.UNINITIALIZED

    /** Ends the session: the opener is dropped and the state becomes RELEASED. */
    fun finishClose() {
        sessionOpener.pending = null
        state = SessionState.RELEASED
    }
}
