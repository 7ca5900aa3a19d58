/*
 * Concrete camera screen hosted by CameraActivity. It guards the capture button against rapid
 * repeats and turns each captured bitmap into a LocalMedia on the io scheduler. When sizeType is
 * "1" it also compresses that media. On the main thread it pushes CameraViewFragment with the
 * media as the "localMedia" argument, and errors appear as a toast. Closing finishes the host
 * activity.
 */
package com.telrirex.aii.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrirex.aii.R;
import com.telrirex.aii.activity.CameraActivity;
import com.luck.picture.lib.entity.LocalMedia;

import library.BaseObserver;
import library.ImageCompressor;
import library.MediaUtils;
import library.ToastUtil;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.gyf.immersionbar.ImmersionBar;

public class CameraPreviewFragment extends CameraPreviewBaseFragment {

    public CameraActivity hostActivity;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets a dark status bar colour with light icons and turns off fitting to system windows.
        ImmersionBar barConfig = ImmersionBar.with(this);
        barConfig.statusBarColor(R.color.fs_black_2d3c3e);
        barConfig.statusBarDarkFont(false);
        barConfig.fitsSystemWindows(false);
        barConfig.init();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a CameraActivity; any other context fails this cast on attach.
        hostActivity = (CameraActivity) context;
    }

    @Override
    public void onClick(View view) {
        // Only capture is throttled. A rejected tap returns before super, so it neither plays the
        // sound nor disables the button.
        if (view == captureButton) {
            if (isFastClick()) {
                return;
            }
        }
        super.onClick(view);
    }

    @Override
    public void onPictureTaken(int rotationDegrees, Object data) {
        // super re-enables the capture button before the media is built; the picture data is cast
        // to a Bitmap.
        super.onPictureTaken(rotationDegrees, data);
        Observable<LocalMedia> observable = createLocalMedia((Bitmap) data, rotationDegrees);
        // sizeType "1" adds an ImageCompressor.compress step before delivery.
        if ("1".equals(sizeType)) {
            observable = observable.flatMap(media -> {
                ImageCompressor.compress(media);
                return Observable.just(media);
            });
        }
        // Conversion runs on io, and results and errors come back on the main thread, where the
        // fragment push and the toast touch the UI.
        observable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<LocalMedia>() {
            @Override
            public void onNext(LocalMedia localMedia) {
                super.onNext(localMedia);
                Bundle bundle = new Bundle();
                bundle.putParcelable("localMedia", localMedia);
                hostActivity.pushToBackStack(CameraViewFragment.class, bundle);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showText(e.getMessage());
            }
        });
    }

    /**
     * Cold: nothing runs until subscription. The bitmap is recycled right after conversion, so
     * each returned observable should be subscribed once. An exception thrown inside subscribe
     * reaches the observer's onError.
     */
    public final Observable<LocalMedia> createLocalMedia(final Bitmap bitmap, final int rotationDegrees) {
        return Observable.create(new ObservableOnSubscribe<LocalMedia>() {
            @Override
            public void subscribe(ObservableEmitter<LocalMedia> emitter) {
                LocalMedia media = MediaUtils.bitmapToLocalMedia(bitmap, null, rotationDegrees);
                bitmap.recycle();
                emitter.onNext(media);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void close() {
        hostActivity.finish();
    }
}
