package disposing

import io.reactivex.rxjava3.disposables.Disposable

/** Stores an upstream Disposable where its holder can dispose it. */
object DisposableSlots {
    @JvmStatic
    fun setInRelay(relay: relaying.ObserverRelay, disposable: Disposable) {
        relay.upstream.replace(disposable)
    }

    @JvmStatic
    fun setInSlot(slot: DisposableSlot, disposable: Disposable) {
        slot.replace(disposable)
    }
}
