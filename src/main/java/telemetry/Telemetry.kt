package telemetry

import android.content.Context

/** The options of a telemetry client: the [api] it logs for. */
class TelemetryOptions(val api: String)

/** A telemetry client of the app's [context]. */
class TelemetryClient(val context: Context, val options: TelemetryOptions)

object TelemetryClients {
    @JvmStatic
    fun create(context: Context, options: TelemetryOptions): Any = TelemetryClient(context, options)
}
