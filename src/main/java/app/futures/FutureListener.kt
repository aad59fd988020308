package app.futures

/** Hears how a future ended: the future callback under another name. */
typealias FutureListener = futures.ResultCallback
