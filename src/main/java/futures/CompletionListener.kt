package futures

/** Told the outcome of a future: the future callback under another name. */
typealias CompletionListener = ResultCallback
