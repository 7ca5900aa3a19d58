package library

import com.telrirex.aii.model.VideoCacheModel

/** Keeps the last upload outcome of each video (by its file id) in the preferences store. */
object VideoUploadRecorder {
    private const val KEY_PREFIX = "video_upload_"

    @JvmStatic
    fun markUploaded(model: VideoCacheModel) = PreferenceUtils.putString(KEY_PREFIX + model.fileId, "uploaded")

    @JvmStatic
    fun markFailed(model: VideoCacheModel) = PreferenceUtils.putString(KEY_PREFIX + model.fileId, "failed")
}
