package app.futures

import app.bridge2.PlatformAdapter
import app.state.StateValue

/** The listener that sets [state] to true when the awaited future succeeds; [adapter] is the one waiting. */
@Suppress("UNUSED_PARAMETER")
fun FutureListener(state: StateValue<Boolean>, adapter: PlatformAdapter): FutureListener =
    object : FutureListener {
        override fun onSuccess(result: Any?) {
            state.value = true
        }

        override fun onFailure(t: Throwable) {
        }
    }
