package app.dispatch

import app.futures.FutureListener

/** The app's start-up dispatcher: state 1 means ready, and listeners added before then hear when it gets there. */
class Dispatcher {
    private var state = 0
    private val listeners = ArrayList<FutureListener>()

    fun state(): Int = state

    @Synchronized
    fun addListener(listener: FutureListener) {
        if (state == 1) listener.onSuccess(null) else listeners.add(listener)
    }

    /** Moves to [state]; entering state 1 tells the waiting listeners once. */
    @Synchronized
    fun setState(state: Int) {
        this.state = state
        if (state == 1) {
            listeners.forEach { it.onSuccess(null) }
            listeners.clear()
        }
    }

    companion object {
        private val instance = Dispatcher()

        fun getInstance(): Dispatcher = instance
    }
}
