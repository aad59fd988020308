package measurement

/** A measurement feature flag and its value when nothing overrides it. */
class MeasurementFlag(@JvmField val name: String, @JvmField val default: Boolean)

object MeasurementFlags {
    /** Session events carry the elapsed time since boot. */
    @JvmField
    val elapsedSessionTime = MeasurementFlag("measurement.session.elapsed_time", false)
}
