/*
 * Keeps local audio recordings and their database records in step and sends finished recordings to
 * the server, all as RxJava Observables subscribed on the io scheduler. Loading zips the stored
 * records with the .aac files in audioDir and passes both to cleanUpRecords, which deletes
 * unfinished or orphaned records and files and returns the rest. Uploading chains uploadRecording,
 * saveRecordToServer and deleteRecord, each step starting only after the previous one emits, so a
 * failure at any stage ends with an error and leaves the record in the database.
 */
package library;

import android.text.TextUtils;

import com.telrirex.aii.model.AudioFileModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class AudioFileHelper {
    /**
     * The one directory for every recording: createAudioFile writes here, and listAudioFiles, and
     * so cleanUpRecords, scan only here.
     */
    public static final String audioDir = StorageConfig.rootPath + File.separator + "audio_aii";

    // ------ 加载音频 -----

    /**
     * 加载所有的录音（数据库保存、存储文件）
     */
    public static Observable<List<AudioFileModel>> loadAllAudio() {
        Observable<List<AudioFileModel>> dbModels = queryDbRecords();
        Observable<File[]> audioFiles = listAudioFiles();
        // zip needs one emission from each source before it calls cleanUpRecords, so if
        // listAudioFiles errors because the directory is absent or reports zero length, the result
        // errors and no cleanup runs. The explicit type arguments are needed because
        // cleanUpRecords takes and returns a raw List.
        return Observable.<List<AudioFileModel>, File[], List<AudioFileModel>>zip(dbModels, audioFiles,
                AudioFileHelper::cleanUpRecords).subscribeOn(Schedulers.io());
    }

    /**
     * Returns a new empty file named after startTime, or null if the directory cannot be made, the
     * file already exists, or creation throws. For example, startTime 1234 gives
     * audioDir/1234.aac, and a second call with 1234 returns null because createNewFile reports
     * false.
     */
    public static File createAudioFile(long startTime) {
        File dir = new File(audioDir);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        File file = new File(dir, startTime + ".aac");
        try {
            if (file.createNewFile()) {//保证文件名也是启动时间
                return file;
            }
        } catch (IOException e) {

        }
        return null;
    }

    /**
     * 根据Model删除数据库中的记录;并返回该Model
     */
    public static Observable<AudioFileModel> deleteRecord(AudioFileModel model) {
        // The model is emitted even when deleteById removed no row, and the outcome is only
        // logged, so subscribers cannot tell success from failure.
        return Observable.<AudioFileModel>create(e -> {
            int res = AudioRecordDao.deleteById(model.id);
            if (res > 0) {
                Log2.log("AudioRecordServiceHelper", "---删除数据库记录成功---");
            } else {
                Log2.log("AudioRecordServiceHelper", "---删除数据库记录失败---");
            }
            e.onNext(model);
            e.onComplete();
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 查询文件
     */
    public static Observable<File[]> listAudioFiles() {
        return Observable.<File[]>create(e -> {
            File dir = new File(audioDir);
            if (dir.exists() && dir.isDirectory() && dir.length() != 0) {
                // The match ignores case, so a name ending .AAC is listed too; other files never
                // reach cleanUpRecords and are left alone.
                File[] files = dir.listFiles(pathname ->
                        pathname.getName().toLowerCase().endsWith(".aac"));
                e.onNext(files);
                e.onComplete();
            } else {
                e.onError(new Exception("xxx"));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 查询数据库记录列表
     */
    public static Observable<List<AudioFileModel>> loadDbRecordList() {
        return Observable.<List<AudioFileModel>>create(e -> {
            List<AudioFileModel> models = AudioRecordDao.queryRecordList();
            e.onNext(models);
            e.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 清理无效的数据库记录和无用的录音文件，返回剩余的记录
     */
    public static List cleanUpRecords(List list, File[] files) throws Exception {
        // Mutates the given list in place and returns it. The first pass drops a record with no
        // endTime along with its file, and a record with no fileId whose file is gone. A record
        // that has a fileId survives without a local file, because uploadRecording deletes the
        // file only after storing fileId. Matches are removed after the loop because changing the
        // list during the for-each can throw ConcurrentModificationException.
        List removed = new ArrayList<>();
        for (AudioFileModel model : (List<AudioFileModel>) list) {
            File file = new File(model.localPath);
            if (model.endTime == null) {
                if (file.exists()) {
                    file.delete();
                }
                model.delete();
                removed.add(model);
                continue;
            }
            if (TextUtils.isEmpty(model.fileId) && !file.exists()) {
                model.delete();
                removed.add(model);
            }
        }
        list.removeAll(removed);
        for (File file : files) {
            // The first pass may already have deleted some of these files, so missing ones are
            // skipped.
            if (file.exists()) {
                boolean keep = false;
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    AudioFileModel model = (AudioFileModel) iterator.next();
                    // A file is kept only if a remaining record's localPath equals its absolute
                    // path and the file has content. For a 0-byte match, the record is removed
                    // through the iterator, keep stays false, and the file is deleted below, like
                    // any file no record names.
                    if (model.localPath.equals(file.getAbsolutePath())) {
                        //只保留有内容的录音文件，空文件连同记录一起删除
                        if (file.length() > 0L) {
                            keep = true;
                        } else {
                            model.delete();
                            iterator.remove();
                        }
                        break;
                    }
                }
                if (!keep) {
                    Log2.log("AudioRecordServiceHelper", "---删除无用文件:" + file.getName());
                    file.delete();
                }
            }
        }
        return list;
    }

    /**
     * 查询数据库
     */
    public static Observable<List<AudioFileModel>> queryDbRecords() {
        return Observable.<List<AudioFileModel>>create(e -> {
            List<AudioFileModel> models = AudioRecordDao.queryRecords();
            e.onNext(models);
            e.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    //上传录音
    public static Observable<AudioFileModel> uploadRecording(File file, AudioFileModel model) {
        HttpRequest mHttp = HttpRequestFactory.newRequest();
        mHttp.baseUrl(UserSession.ServerConfig.INSTANCE.getAudioUrl());
        mHttp.url("/media/file/upload/UPLOAD_APP_ID");
        mHttp.file(file);

        return mHttp.build().raw()
                .flatMap(s -> {
                    Log2.log("AudioRecordServiceHelper", "---录音上传结果:" + s);
                    try {
                        // A parse failure or a missing data object throws inside the try and
                        // becomes an error emission through the catch.
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optInt("code") == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            String fileId = data.optString("fileId");
                            // fileId is stored in the database before the local file is deleted.
                            // In the other order, a crash in between would leave a record with
                            // neither fileId nor file, which cleanUpRecords discards.
                            model.fileId = fileId;
                            model.update(model.id);
                            boolean delete = file.delete();
                            if (delete) {
                                Log2.log("AudioRecordServiceHelper", "----录音文件删除成功---");
                            }
                            return saveRecordToServer(model);
                        } else {
                            return Observable.error(new Exception(jsonObject.optString("message")));
                        }
                    } catch (Exception e) {
                        return Observable.error(e);
                    }
                }).subscribeOn(Schedulers.io());
    }

    public static Observable<AudioFileModel> saveRecordToServer(AudioFileModel model) {
        HttpRequest mHttp = HttpRequestFactory.newRequest();
        mHttp.url("/injury/order/voice/save");
        mHttp.param("duration", model.duration);
        mHttp.param("startTime", model.startTime);
        mHttp.param("endTime", model.endTime);
        mHttp.param("fileId", model.fileId);
        mHttp.param("uploadSource", "2");
        mHttp.param("orderId",model.taskList);
        // The response body is not inspected: any emission counts as saved and triggers deletion
        // of the local record, and the model becomes the value the caller receives.
        return mHttp.build().execute(String.class)
                .flatMap(s -> {
                    Log2.log("AudioRecordServiceHelper", "----录音已保存至服务器----");
                    return deleteRecord(model);
                })
                .subscribeOn(Schedulers.io());
    }

}
