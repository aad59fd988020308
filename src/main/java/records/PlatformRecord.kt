package records

/** A record of four values as the platform side holds it. */
data class PlatformRecord(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?)
