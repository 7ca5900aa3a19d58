/*
 * A process-wide, mutable holder for the latest location, exposed to Java as a plain field.
 */
package library

import com.telrirex.aii.model.LocationModel

/** The last position the location service found ("0.0" until the first fix). */
object GlobalData {
    @JvmField
    var mLocationModel = LocationModel()
}
