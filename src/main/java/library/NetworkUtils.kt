/*
 * Reports the active network's transport from ConnectivityManager capabilities; no active network
 * counts as no connection.
 */
package library

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The device's connection. */
object NetworkUtils {
    private fun capabilities(context: Context): NetworkCapabilities? {
        // A missing manager and a missing active network both end in null, which the public
        // methods read as no connection.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return manager.getNetworkCapabilities(manager.activeNetwork ?: return null)
    }

    /** "wifi", "mobile", "ethernet", "other", or "none" without a connection. */
    @JvmStatic
    fun getNetworkType(): String {
        val caps = capabilities(AppContextHolder.context) ?: return "none"
        // Transports are checked in this order, so a network that has both Wi-Fi and cellular
        // reports wifi.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    @JvmStatic
    fun isConnected(context: Context): Boolean = capabilities(context) != null

    /**
     * False both for another transport and for no network at all.
     */
    @JvmStatic
    fun isWifi(context: Context): Boolean =
        capabilities(context)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
}
