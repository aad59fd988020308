package optional

/** A value that may be absent (null). */
class OptionalValue(val value: Any?)
