package app.rx

import java.util.concurrent.ConcurrentHashMap

/** Counts the subscriptions made to each target. */
object SubscriptionHelper {
    private val counts = ConcurrentHashMap<Any, Int>()

    @JvmStatic
    fun onSubscribed(target: Any?) {
        counts.merge(target!!, 1, Int::plus)
    }

    /** How many subscriptions [target] has had. */
    @JvmStatic
    fun subscriptions(target: Any): Int = counts[target] ?: 0
}
