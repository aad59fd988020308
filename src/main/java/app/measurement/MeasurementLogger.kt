package app.measurement

import android.util.Log
import java.util.Collections

/**
 * The measurement log. Monitored lines are also kept in [monitored] for upload; lines that are
 * neither monitored nor the developer's go under the service's own tag.
 */
class MeasurementLogger {
    @JvmField
    val monitored: MutableList<String> = Collections.synchronizedList(ArrayList())

    @JvmField
    val debug = LogChannel(TAG, Log.DEBUG, null)

    @JvmField
    val verbose = LogChannel(TAG, Log.VERBOSE, null)

    @JvmField
    val info = LogChannel(TAG, Log.INFO, null)

    @JvmField
    val error = LogChannel(TAG, Log.ERROR, null)

    @JvmField
    val errorMonitored = LogChannel(TAG, Log.ERROR, monitored)

    @JvmField
    val errorNotMonitored = LogChannel(SERVICE_TAG, Log.ERROR, null)

    @JvmField
    val warning = LogChannel(TAG, Log.WARN, null)

    @JvmField
    val warningMonitored = LogChannel(TAG, Log.WARN, monitored)

    @JvmField
    val warningNotMonitored = LogChannel(SERVICE_TAG, Log.WARN, null)

    companion object {
        const val TAG = "Measurement"
        const val SERVICE_TAG = "MeasurementService"
    }
}
