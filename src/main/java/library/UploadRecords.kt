package library

import com.telrirex.aii.model.photo.PhotoItem

/** Keeps the local photo rows in step with the uploads of UploadImageService. */
object UploadRecords {
    /** The photo is on the server now (the checklist lists it from there), so its local row goes. */
    @JvmStatic
    fun onUploadSuccess(photo: PhotoItem) {
        photo.id?.let { PhotoDao.delete(it) }
    }

    /** Stores the failed status (2) so the tile offers a retry next time. */
    @JvmStatic
    fun onUploadFailed(photo: PhotoItem) {
        photo.id?.let { photo.update(it) }
    }
}
