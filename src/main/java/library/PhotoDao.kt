package library

import com.telrirex.aii.model.photo.PhotoItem
import org.litepal.LitePal

/** Stores the photos taken on this device (LitePal). */
object PhotoDao {
    /** Inserts [item]; its row id lands in [PhotoItem.id]. */
    @JvmStatic
    fun save(item: PhotoItem): Boolean = item.save()

    /** Deletes the row [id]. */
    @JvmStatic
    fun delete(id: Long): Int = LitePal.delete(PhotoItem::class.java, id)
}
