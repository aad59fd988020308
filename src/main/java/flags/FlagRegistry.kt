package flags

import app.bridge.DispatchHandler

/** The measurement flags that the app reads: kinds 15 to 29. */
object FlagRegistry {
    @JvmField val items: List<FlagProvider> = (15..29).map { DispatchHandler(it) }
}
