/*
 * Runs an Android started service that uploads photos in the background, with at most two uploads
 * at a time. Each call to start puts a PhotoItem into the intent as a Parcelable. onStartCommand
 * then adds it to photoList and uploadQueue and calls uploadNext, which starts queued items while
 * fewer than two are running. upload chains uploadPhotoFile, which sends the file and stores the
 * returned picId, into saveMediaInfo, which records the picture against its order. Success and
 * failure both end in removeItem, which frees a slot and pulls the next item, and the service
 * stops itself once the queue is empty.
 */
package com.telrirex.aii.media.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.telrirex.aii.model.photo.FileStatus;
import com.telrirex.aii.model.photo.ParaMediaModel;
import com.telrirex.aii.model.photo.PhotoItem;
import com.telrirex.aii.model.photo.ResData;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import library.Log2;
import library.UserSession;
import io.reactivex.Observable;
import library.HttpRequestFactory;
import library.HttpRequest;
import io.reactivex.Observer;
import library.ToastUtil;
import library.UploadRecords;
import library.JsonUtil;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UploadImageService extends Service {
    /**
     * Holds every photo received by onStartCommand until its upload succeeds or fails, at which
     * point removeItem takes it out.
     */
    public final ArrayList<PhotoItem> photoList = new ArrayList<>();
    /**
     * Holds photos waiting for a free upload slot, in arrival order; uploadNext polls from the
     * head.
     */
    public final ConcurrentLinkedQueue<PhotoItem> uploadQueue = new ConcurrentLinkedQueue<>();

    /**
     * Counts the uploads in flight. uploadNext raises it, removeItem lowers it, and no new upload
     * starts while it is two or more.
     */
    public int uploadingCount = 0;

    /**
     * Entry point for callers. The photo travels through the intent as a Parcelable, so only the
     * fields PhotoItem writes to its parcel reach the service.
     */
    public static void start(Context context, PhotoItem photo) {
        Intent intent = new Intent(context, UploadImageService.class);
        intent.putExtra("photo", photo);
        context.startService(intent);
    }

    /**
     * Builds a body holding the order id and a one-element image list, with typeName sent as
     * picName, and posts it as JSON. It relies on picId already being set, which is why upload
     * runs it after uploadPhotoFile.
     */
    public final Observable<String> saveMediaInfo(PhotoItem photo) {
        ParaMediaModel paraMediaModel = new ParaMediaModel();
        ParaMediaModel.Media media = new ParaMediaModel.Media();
        media.picId = photo.picId;
        media.picName = photo.typeName;
        media.type = photo.type;
        paraMediaModel.orderId = photo.orderId;
        paraMediaModel.imageList.add(media);

        String param = new Gson().toJson(paraMediaModel);
        HttpRequest request = HttpRequestFactory.newRequest();
        request.url("injury/task/saveMediaInfo");
        request.json(param);

        return request.build().execute(String.class);
    }

    public final void uploadNext() {
        Log2.log("UploadImageService", "-----队列 size---------" + uploadQueue.size());

        // 最多同时上传两张
        if (uploadingCount >= 2) return;

        // poll returns null on an empty queue. stopSelf is then called even if one upload is still
        // running, because only the queue is checked here.
        PhotoItem next = uploadQueue.poll();
        if (next == null) {
            Log2.log("UploadImageService", "---------文件全部上传完成----------");
            stopSelf();
            return;
        }

        // The slot is counted before upload runs, because upload's callbacks end in removeItem,
        // which decrements this count.
        uploadingCount++;
        upload(next);
    }

    /**
     * Runs once per finished upload, whether it succeeded or failed. It drops the photo from
     * photoList, frees its slot and tries to start the next queued photo.
     */
    public final void removeItem(PhotoItem item) {
        photoList.remove(item);
        uploadingCount--;
        uploadNext();
    }

    /**
     * 单个照片上传
     */
    public final Observable<PhotoItem> uploadPhotoFile(PhotoItem photo) {
        // 已存在 picId, 不重复上传
        if (!TextUtils.isEmpty(photo.picId)) {
            // A photo that already has a picId has a server copy, so the file step is skipped and
            // the photo goes straight on to saveMediaInfo.
            return Observable.just(photo);
        }

        // picUrl is used as a local file path here.
        File file = new File(photo.picUrl);

        HttpRequest request = HttpRequestFactory.newRequest();
        // The session token is sent as a header on the file upload; saveMediaInfo sets no header
        // of its own.
        request.header("token", UserSession.UserProfile.INSTANCE.getToken());
        request.url("media/upload/YOUR_APP_ID/");
        request.file(file);

        // The raw reply is parsed by hand. Code 0 means success, any other code becomes an error
        // carrying the server's message, and a parse failure also becomes an error.
        return request.build().raw().flatMap(s -> {
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    Log2.log("UploadImageService", "图片上传成功了");
                    // The data object supplies picId and accessUrl, which are copied onto the
                    // photo before it is passed on.
                    ResData bean = JsonUtil.fromJson(jsonObject.optJSONObject("data"), ResData.class);
                    String picId = bean.picId;
                    String accessUrl = bean.accessUrl;
                    photo.picId = picId;
                    photo.accessUrl = accessUrl;
                    // Writes the new picId and accessUrl to the stored row with this id, so a
                    // later retry of the same photo finds picId set and skips the file upload.
                    photo.update(photo.id);

                    return Observable.just(photo);
                }
                return Observable.error(new Exception(jsonObject.optString("message")));
            } catch (Exception e) {
                return Observable.error(e);
            }
        });
    }

    /**
     * Runs both steps in order: saveMediaInfo starts only after the file upload emits a photo. An
     * error in either step goes to onError, and so does an empty save reply.
     */
    public final void upload(PhotoItem photo) {
        uploadPhotoFile(photo)
                .flatMap(photo1 -> saveMediaInfo(photo1))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String success) {
                        Log2.log("UploadImageService", "onnext 图片保存>>>" + success);
                        // Only a non-empty reply counts as saved. An empty one is handled as a
                        // failure, which frees the slot.
                        if (!TextUtils.isEmpty(success)) {
                            photo.uploadStatus = FileStatus.UPLOADED;
                            // EventBus listeners receive the photo object itself, carrying its new
                            // status.
                            EventBus.getDefault().post(photo);
                            Log2.log("UploadImageService", "---------单个文件上传成功----------");
                            UploadRecords.onUploadSuccess(photo);
                            removeItem(photo);
                        } else {
                            onError(new Exception("图片保存失败"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Frees the slot first, then marks the photo failed, records the failure,
                        // notifies listeners and shows the error text as a toast.
                        Log2.log("UploadImageService", "onError>>> " + e.getMessage());
                        removeItem(photo);
                        photo.uploadStatus = FileStatus.FAILED;
                        UploadRecords.onUploadFailed(photo);
                        EventBus.getDefault().post(photo);
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or an intent without a photo, adds nothing to the queue.
        if (intent != null && intent.hasExtra("photo")) {
            PhotoItem photo = intent.getParcelableExtra("photo");
            photoList.add(photo);
            uploadQueue.offer(photo);
            uploadNext();
        }
        // The restart mode is left to the default in Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients go through start instead.
        return null;
    }
}
