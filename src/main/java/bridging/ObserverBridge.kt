package bridging

/** Passes stream signals on to [target] (a StreamObserver); [slot] (a SerialDisposable) keeps the upstream. */
class ObserverBridge(@JvmField val target: Any?, @JvmField val slot: Any?)
