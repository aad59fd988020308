package app.measurement

/** A component of the measurement [service]. */
open class ServiceComponent(@JvmField val service: Any?)

/** The component that logs for remote features. */
class LoggingComponent(service: MeasurementService) : ServiceComponent(service)
