/*
 * Gets the system ConnectivityManager and turns a network's capabilities into the transport names
 * that the connectivity channel reports.
 */
package app.dispatch

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The device's network connectivity. */
class ConnectivityStatus(context: Context) {
    @JvmField
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    companion object {
        /**
         * The insertion order sets the order of names in the result: wifi, then ethernet, vpn,
         * mobile and bluetooth.
         */
        private val TRANSPORTS = linkedMapOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
            NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth"
        )

        /** The names of the transports of [capabilities]: "none" without a network, "other" for another transport. */
        @JvmStatic
        fun capabilityTypes(capabilities: NetworkCapabilities?): List<String> {
            if (capabilities == null) {
                return listOf("none")
            }
            // Keeps each transport that the capabilities report, so wifi plus vpn gives [wifi,
            // vpn]; if none match, the result is [other].
            return TRANSPORTS.filterKeys { capabilities.hasTransport(it) }.values.toList().ifEmpty { listOf("other") }
        }
    }
}
