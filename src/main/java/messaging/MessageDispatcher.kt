/*
 * Holds the schedulers that messages are delivered on; by default, RxJava's shared single-thread
 * scheduler.
 */
package messaging

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** Delivers messages on its schedulers. */
class MessageDispatcher(@JvmField val schedulers: SchedulerSet = SchedulerSet(Schedulers.single()))

/**
 * Returns the one scheduler it was built with.
 */
class SchedulerSet(private val single: Scheduler) {
    fun getSingle(): Scheduler = single
}
