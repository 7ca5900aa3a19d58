/*
 * Reads this device's unsent photos for one order and type from LitePal.
 */
package library

import com.telrirex.aii.model.photo.FileStatus
import com.telrirex.aii.model.photo.PhotoItem
import org.litepal.LitePal

/** The photos taken on this device that are not on the server yet (rows of PhotoDao). */
object LocalPhotoUtils {
    /** The order's local photos of one second-level type; a row left at 1 (uploading) by an earlier run is shown as failed (2). */
    @JvmStatic
    fun getLocalPhotoItems(orderId: String?, type: String?): List<PhotoItem> {
        // A missing id or type gives an empty list without running a query.
        if (orderId == null || type == null) return emptyList()
        val items = LitePal.where("orderId = ? and type = ? and isLocal = 1", orderId, type).find(PhotoItem::class.java)
        // The status is changed only on the returned objects; it is not saved back to the rows.
        items.filter { it.uploadStatus == FileStatus.UPLOADING }.forEach { it.uploadStatus = FileStatus.FAILED }
        return items
    }
}
