package conversion

/** A record of four values as the source side holds it. */
data class SourceRecord(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?)
