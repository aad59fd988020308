package android.support.v4.media.session

import android.os.Handler
import android.os.Looper

/** Stands for the support library's main-thread executor. */
object a_2 {
    /** Runs [task] later on the main thread. */
    @JvmStatic
    fun a(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }
}
