package app.measurement

/** The measurement service and its log. */
class MeasurementService(@JvmField val logger: MeasurementLogger) {
    companion object {
        /** Throws IllegalStateException when [component] was not created. */
        @JvmStatic
        fun checkInitialized(component: Any?) {
            if (component == null) throw IllegalStateException("Component not created")
        }
    }
}
