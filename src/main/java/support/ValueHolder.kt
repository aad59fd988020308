package support

/** Holds one value. */
class ValueHolder(val value: Any?)
