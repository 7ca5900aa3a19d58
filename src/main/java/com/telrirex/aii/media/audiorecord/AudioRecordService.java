/*
 * start(context, orderId) launches the service. Its onStartCommand ends any current segment and
 * begins one for the new order. Each segment saves an AudioFileModel row first and records through
 * MediaRecorder. finishSegment then fills in its end time and duration and uploads it. Reaching
 * SEGMENT_MS rolls over to a new segment, while an error or a failed start shows the dialog, whose
 * button calls startRecording again. The static start, stop and startUpload reach the service
 * through instance, so they act only while it runs, and recorder != null marks a segment in
 * progress.
 */
package com.telrirex.aii.media.audiorecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.telrirex.aii.model.AudioFileModel;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import library.ActivityStack;
import library.AudioFileHelper;
import library.Log2;

/**
 * Records the audio of the order being worked on, in segments of at most {@link #SEGMENT_MS}: each
 * segment is an .aac file of {@link AudioFileHelper} with its AudioFileModel row (taskList = the
 * order), and is uploaded as soon as it ends. When recording breaks off, {@link #dialog} asks the
 * user to go on.
 */
public class AudioRecordService extends Service {
    private static final String TAG = "AudioRecordService";
    private static final String EXTRA_ORDER_ID = "orderId";
    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes per file.
     */
    private static final int SEGMENT_MS = 10 * 60 * 1000;

    /** The running service, or null. */
    public static AudioRecordService instance;

    /** The order being recorded; null when recording was stopped. */
    public String orderId;

    /** Shown when recording broke off; continuing restarts it. */
    public Dialog dialog;

    private MediaRecorder recorder;
    private AudioFileModel segment;
    private File segmentFile;

    /** Resumes recording for the order it was recording, if the service runs; otherwise nothing. */
    public static void start(Context context) {
        // orderId is null after stop, so a stopped recording is not resumed.
        if (instance != null && instance.orderId != null) {
            instance.startRecording();
        }
    }

    public static void start(Context context, String orderId) {
        // A missing context or an empty order id starts nothing.
        if (context == null || TextUtils.isEmpty(orderId)) {
            return;
        }
        context.startService(new Intent(context, AudioRecordService.class).putExtra(EXTRA_ORDER_ID, orderId));
    }

    /** Ends the current segment (it is uploaded) and the service. */
    public static void stop(Context context) {
        if (instance != null) {
            // orderId is cleared first so that nothing starts a new segment for it. stopSelf then
            // leads to onDestroy, whose finishSegment finds no recorder and returns.
            instance.orderId = null;
            instance.finishSegment();
            instance.stopSelf();
        }
    }

    /** Uploads the segments left over from earlier runs; nothing while a segment is being recorded. */
    public static void startUpload(Context context) {
        // Skipping while a recorder exists keeps the segment being written out of the pass, since
        // its row is already saved.
        if (instance != null && instance.recorder != null) {
            return;
        }
        // Rows without a fileId have no uploaded file yet and go through uploadRecording. Rows
        // with one only need their record saved on the server. UploadObserver gets no model here,
        // so errors are only logged. In RxJava one error ends the whole stream, so the remaining
        // rows wait for the next call.
        AudioFileHelper.loadAllAudio()
                .flatMap(Observable::fromIterable)
                .flatMap(model -> TextUtils.isEmpty(model.fileId)
                        ? AudioFileHelper.uploadRecording(new File(model.localPath), model)
                        : AudioFileHelper.saveRecordToServer(model))
                .subscribe(new UploadObserver(null));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before the system calls onStartCommand, so the static methods find the running
        // service.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String id = intent == null ? null : intent.getStringExtra(EXTRA_ORDER_ID);
        // Example: the same order while it is recording is ignored. A different order, or the same
        // one after the recorder stopped, ends the current segment and starts a new one for id.
        if (!TextUtils.isEmpty(id) && !(id.equals(orderId) && recorder != null)) {
            finishSegment();
            orderId = id;
            startRecording();
        }
        // Not sticky: if the process is killed, the service is not recreated and recording does
        // not resume by itself.
        return START_NOT_STICKY;
    }

    /** Starts a new segment for {@link #orderId}; nothing while one is being recorded. */
    public void startRecording() {
        // The dialog button, the static resume and the rollover can all land here, so a second
        // start while recording returns.
        if (orderId == null || recorder != null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        File file = AudioFileHelper.createAudioFile(startTime);
        if (file == null) {
            Log2.log(TAG, "录音文件创建失败");
            return;
        }
        AudioFileModel model = new AudioFileModel();
        model.startTime = startTime;
        model.localPath = file.getAbsolutePath();
        model.taskList = orderId;
        // The row is saved before recording starts, so the segment is in the database even if the
        // process dies mid-recording. startUpload can pick such rows up later.
        model.save();
        // The context constructor is used from Android 12 (S) on, where the no-argument one is
        // deprecated.
        MediaRecorder mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(this) : new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start. Otherwise it throws IllegalStateException.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setMaxDuration(SEGMENT_MS);
            mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                // The recorder has stopped itself at the limit. finishSegment closes and uploads
                // that file, and startRecording opens the next, so a long session becomes a row of
                // ten-minute files.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    finishSegment();
                    startRecording();
                }
            });
            mediaRecorder.setOnErrorListener((mr, what, extra) -> interrupted());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log2.log(TAG, "录音启动失败: " + e);
            // A failed start leaves nothing behind: the recorder is released and the row and empty
            // file are removed. The fields stay null, so the next startRecording can try again.
            mediaRecorder.release();
            model.delete();
            file.delete();
            showInterruptedDialog();
            return;
        }
        recorder = mediaRecorder;
        segment = model;
        segmentFile = file;
        Log2.log(TAG, "开始录音: " + file.getName());
    }

    /** Stops the segment being recorded, completes its row and uploads it. */
    private void finishSegment() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws when no valid audio was recorded, for example right after start. The
            // file is still released and uploaded below.
            recorder.stop();
        } catch (RuntimeException e) {
            Log2.log(TAG, "录音停止异常: " + e);
        }
        recorder.release();
        // Cleared before the upload and the next start, so a following startRecording sees no
        // segment in progress.
        recorder = null;
        AudioFileModel model = segment;
        File file = segmentFile;
        segment = null;
        segmentFile = null;
        model.endTime = System.currentTimeMillis();
        // Example: a start of 1000 and an end of 601000 give a duration of 600000 ms.
        model.duration = model.endTime - model.startTime;
        model.update(model.id);
        // The observer gets this model, so a failed upload raises this row's errorTimes.
        AudioFileHelper.uploadRecording(file, model).subscribe(new UploadObserver(model));
    }

    private void interrupted() {
        finishSegment();
        showInterruptedDialog();
    }

    private void showInterruptedDialog() {
        Activity activity = ActivityStack.getInstance().mCurrentActivity;
        // With no current activity, a closing one or the dialog already up, nothing is shown.
        // Recording then stays off until something calls startRecording.
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage("录音已中断，请继续录音")
                .setCancelable(false)
                .setPositiveButton("继续录音", (d, which) -> startRecording())
                .create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Closes and uploads a segment still open when the service is destroyed.
        finishSegment();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Logs the outcome of an upload; a failed segment counts one more error. */
    private static class UploadObserver extends DisposableObserver<AudioFileModel> {
        private final AudioFileModel model;

        UploadObserver(AudioFileModel model) {
            this.model = model;
        }

        @Override
        public void onNext(AudioFileModel saved) {
            Log2.log(TAG, "录音已上传: " + saved.localPath);
        }

        @Override
        public void onError(Throwable e) {
            Log2.log(TAG, "录音上传失败: " + e.getMessage());
            if (model != null) {
                // errorTimes starts at 1 when it is null, and the row is written back by its id.
                model.errorTimes = model.errorTimes == null ? 1L : model.errorTimes + 1;
                model.update(model.id);
            }
        }

        @Override
        public void onComplete() {
        }
    }
}
