/*
 * Checks the GPS provider; a null context or a missing location service counts as off.
 */
package library

import android.content.Context
import android.location.LocationManager

object LocationUtils {
    /** Whether the device's GPS is switched on. */
    @JvmStatic
    fun isGpsEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
