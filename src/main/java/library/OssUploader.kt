/*
 * Wraps an OSSClient and the bucket named in OSSInfoModel. It checks whether an object exists,
 * compares the current time with the stored expiration and uploads a bitmap as an in-memory JPEG.
 * A resumable file upload is exposed as an Observable of integer percentages. That upload runs on
 * the io scheduler and delivers to the main thread.
 */
package library

import android.graphics.Bitmap
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.telrirex.aii.model.OSSInfoModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File

class OssUploader(@JvmField val ossClient: OSSClient, @JvmField val ossInfo : OSSInfoModel) {

    /**
     * 检查远程文件是否存在
     */
    fun doesObjectExist(objectKey : String) : Boolean{
        return ossClient.doesObjectExist(ossInfo.bucketName, objectKey)
    }

    /**
     * 当前时间不晚于[ossInfo]中的过期时间时返回 true
     */
    fun isExpired(): Boolean {
        return (TimeUtil.now() - ossInfo.expiration) <= 0
    }

    /**
     * Returns a cold Observable, so nothing uploads until it is subscribed; each subscription
     * starts its own upload task.
     */
    fun uploadFileWithProgress(filePath : String, objectKey : String): Observable<Int> {
        val dir = File(StorageConfig.uploadRecordDir)
        if(!dir.exists()){
            dir.mkdirs()
            dir.createNewFile()
        }
        // The upload record directory is passed as the request's record directory, which is why it
        // is created first.
        val resumableUploadRequest = ResumableUploadRequest(ossInfo.bucketName, objectKey, filePath, StorageConfig.uploadRecordDir)
        // Keeps uploaded parts when the task is cancelled, so a later request for the same file
        // and key can resume.
        resumableUploadRequest.setDeleteUploadOnCancelling(false)
        // Declared outside create so the doOnDispose handler can reach and cancel the running
        // task.
        var task : OSSAsyncTask<ResumableUploadResult>? = null
        // Progress is integer-divided, so 512 of 2048 bytes emits 25.
        return Observable.create<Int>{ emitter ->
            resumableUploadRequest.progressCallback = OSSProgressCallback<ResumableUploadRequest> { _, currentSize, totalSize ->
                emitter.onNext(((currentSize * 100) / totalSize).toInt())
            }
            try {
                // No completion callback is passed; the emitter learns the outcome only when
                // result returns or throws.
                task = ossClient.asyncResumableUpload(resumableUploadRequest,null)
                // 阻塞等待上传结束
                task?.result
            } catch (ex: Exception) {
                // Errors are forwarded only while a subscriber remains; after disposal they are
                // dropped.
                if (!emitter.isDisposed){
                    emitter.onError(ex)
                }
            }
            // Reached after an error too; RxJava ignores onComplete once the emitter has
            // terminated.
            emitter.onComplete()
        }.doOnDispose {
            // 取消上传任务
            task?.cancel()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Blocks the caller: it compresses at JPEG quality 100 into memory, then sends the bytes in
     * one synchronous putObject call.
     */
    fun uploadBitmap(bitmap: Bitmap,objectKey: String){
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream)

        val byteArr = stream.toByteArray()
        stream.close()
        val put = PutObjectRequest(ossInfo.bucketName, objectKey, byteArr)
        ossClient.putObject(put)
    }
}
