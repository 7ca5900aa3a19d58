/*
 * Uploads local videos to object storage, each with a JPEG thumbnail made from one of its frames,
 * and reports each model's status and progress through the notifyH5Progress callback. upload
 * records the model in an in-memory set. It then chains three steps into one subscription kept in
 * a CompositeDisposable: getting an uploader, uploading the thumbnail, and uploading the video
 * with progress. Each subscription removes itself when it ends. The owning Lifecycle's ON_DESTROY
 * disposes any upload still running and clears the storage cache. The constructor registers with
 * the lifecycle, so no separate start call is needed.
 */
package com.telrirex.aii.oss

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.LogUtils
import com.telrirex.aii.model.VideoCacheModel
import java.io.File
import library.BaseObserver
import io.reactivex.disposables.CompositeDisposable
import library.Log2
import library.ToastUtil
import library.OssUploader
import library.OssUploaderProvider
import io.reactivex.Observable
import library.StorageConfig
import library.VideoUploadRecorder

class VideoUploadComponent(private val lifecycle: Lifecycle, private val notifyH5Progress: (String, Int, Int) -> Unit) : LifecycleEventObserver {
    private val disposables = CompositeDisposable()
    /**
     * Models kept in the order they were first added, for findModelByFileId. Adding a model equal
     * to one already present keeps a single entry. Nothing here ever removes entries.
     */
    private val cacheModels = LinkedHashSet<VideoCacheModel>()

    init {
        lifecycle.addObserver(this)
        clearCacheDirectory()
    }

    private fun clearCacheDirectory() {
        val file = File(StorageConfig.cacheDirPath)
        // Only an existing directory is targeted; a missing path or a plain file is left alone.
        if (file.exists() && file.isDirectory) {
            file.delete()
        }
    }

    /**
     * Returns a frame chosen by MediaMetadataRetriever, or null when the path can't be opened or
     * no frame comes back. The finally block releases the retriever on both paths.
     */
    private fun getVideoFrame(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.getFrameAtTime()
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Emits the uploader itself so the next flatMap can cast it back and reuse it. The thumbnail
     * is uploaded only when its key is not yet in storage and a frame could be read. An unreadable
     * video skips the thumbnail without failing. An upload exception turns into an error that ends
     * the chain before the video step.
     */
    private fun uploadThumbnail(thumbObjectKey: String, model: VideoCacheModel, uploader: OssUploader): Observable<out Any> {
        if (!uploader.doesObjectExist(thumbObjectKey)) {
            val bitmap = getVideoFrame(model.localPath)
            if (bitmap != null) {
                try {
                    uploader.uploadBitmap(bitmap, thumbObjectKey)
                    bitmap.recycle()
                } catch (e: Exception) {
                    bitmap.recycle()
                    return Observable.error(e)
                }
            }
        }
        return Observable.just(uploader)
    }

    private fun uploadVideo(model: VideoCacheModel, objectKey: String, uploader: OssUploader): Observable<out Any> {
        return uploader.uploadFileWithProgress(model.localPath, objectKey)
    }

    /**
     * Scans in insertion order and returns the first model whose fileId equals the argument, or
     * null when none does.
     */
    fun findModelByFileId(fileId: String?): VideoCacheModel? {
        val iter = cacheModels.iterator()
        while (iter.hasNext()) {
            val model = iter.next()
            if (model.fileId == fileId) {
                return model
            }
        }
        return null
    }

    /**
     * Writes one frame as a picture file at quality 100 under the picture directory. Returns null
     * when no frame is read or the directory can't be obtained.
     */
    private fun saveFrameAsFile(path: String): File? {
        val bitmap: Bitmap = getVideoFrame(path) ?: return null
        val file: File = StorageConfig.getOrCreateDir(StorageConfig.pictureDirPath) ?: return null
        val frameFile: File = StorageConfig.saveBitmap(bitmap, file.absolutePath, "pic", 100)
        bitmap.recycle()
        return frameFile
    }

    /**
     * The model is changed before the callback runs, so the callback and later findModelByFileId
     * lookups see the same values.
     */
    private fun updateModelStatus(model: VideoCacheModel, status: Int, progress: Int) {
        model.status = status
        model.progress = progress
        notifyH5Progress(model.fileId, status, progress)
        Log2.log("videoUpload", "xxxxvideo:" + model.fileId + ",progress:" + progress + ",status：" + status)
    }

    fun upload(model: VideoCacheModel) {
        // A missing local file is reported at once as status 3 with progress 0, and the model is
        // not added to cacheModels.
        if (!File(model.localPath).exists()) {
            updateModelStatus(model, 3, 0)
            return
        }
        cacheModels.add(model)
        val localPath: String = model.localPath
        // file extension of the local video, dot included; empty when the path has no dot
        val format: String = localPath.substring(localPath.lastIndexOf(".").takeIf { it >= 0 } ?: localPath.length)
        // For fileId 42 and path /sdcard/clip.mp4 the keys are injury/42.jpeg and injury/42.mp4;
        // for /sdcard/clip the video key is just injury/42.
        val thumbObjectKey: String = "injury/${model.fileId}.jpeg"
        val objectKey = "injury/${model.fileId}$format"
        LogUtils.e("xxxxxxxx", "xxxxxxxxxxobjectKey：$objectKey")
        // The thumbnail goes up before the video; an error at either step skips what remains and
        // goes to onError.
        val subscribe = OssUploaderProvider.obtain()
            .flatMap { uploader -> uploadThumbnail(thumbObjectKey, model, uploader) }
            .flatMap { uploader -> uploadVideo(model, objectKey, uploader as OssUploader) }
            .subscribeWith(object : BaseObserver<Any>() {
                // On failure the message is shown as a toast and status 2 with progress 0 is
                // reported. The recorder marks the model failed only when it has a non-empty
                // orderId.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    ToastUtil.show(t.message)
                    if (!TextUtils.isEmpty(model.orderId)) {
                        VideoUploadRecorder.markFailed(model)
                    }
                    updateModelStatus(model, 2, 0)
                    // remove also disposes this observer, which has already ended, and keeps
                    // finished subscriptions out of the composite.
                    disposables.remove(this)
                }

                override fun onComplete() {
                    super.onComplete()
                    updateModelStatus(model, 4, 100)
                    disposables.remove(this)
                    VideoUploadRecorder.markUploaded(model)
                }

                fun onProgress(progress: Int) {
                    super.onNext(progress)
                    this@VideoUploadComponent.updateModelStatus(model, 1, progress)
                }

                // Each emission is read as a number and reported as status 1 with its whole part
                // as progress, so 37.6 reports 37.
                override fun onNext(t: Any) {
                    onProgress((t as Number).toInt())
                }
            })
        disposables.add(subscribe)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Disposing stops uploads in flight without calling their onError or onComplete, so no
            // final status is sent for them. Any subscription added afterwards is disposed as soon
            // as it is added.
            disposables.dispose()
            StorageConfig.clearCache()
        }
    }

}
