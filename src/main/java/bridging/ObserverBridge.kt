package bridging

/** Passes stream signals on to [target] (a StreamObserver); [slot] (a DisposableSlot) keeps the upstream. */
class ObserverBridge(@JvmField val target: Any?, @JvmField val slot: Any?)
