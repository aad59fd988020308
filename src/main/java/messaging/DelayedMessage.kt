package messaging

/** A message to be delivered after [delayMillis] (none means at once). */
open class DelayedMessage(@JvmField val delayMillis: Long?)
