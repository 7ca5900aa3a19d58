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
import library.MediaProcessor;
import library.MediaUtils;
import library.ToastUtils;
import library.ca0;
import library.i30;
import library.k30;
import library.l30;
import library.v30;
import library.xm;

/**
 * Preview screen hosted by CameraActivity. Each captured picture becomes a LocalMedia and is
 * pushed as CameraViewFragment's arguments.
 */
public class CameraPreviewFragment extends CameraPreviewBaseFragment {

    public CameraActivity hostActivity;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        xm barConfig = xm.o0(this);
        barConfig.d0(R.color.fs_black_2d3c3e);
        barConfig.f0(false);
        barConfig.o(false);
        barConfig.G();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if attached to any other activity.
        hostActivity = (CameraActivity) context;
    }

    @Override
    public void onClick(View view) {
        if (view == captureButton) {
            // Only capture taps are debounced; every other button goes straight to the base
            // handler.
            if (isFastClick()) {
                return;
            }
        }
        super.onClick(view);
    }

    @Override
    public void onPictureTaken(int position, Object data) {
        super.onPictureTaken(position, data);
        // The picture data must be a Bitmap here.
        i30<LocalMedia> observable = createLocalMedia((Bitmap) data, position);
        // sizeType "1" adds a MediaProcessor.process step before delivery.
        if ("1".equals(sizeType)) {
            observable = observable.flatMap(media -> {
                MediaProcessor.process(media);
                return i30.just(media);
            });
        }
        observable.observeOn(v30.a())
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
                ToastUtils.showText(e.getMessage());
            }
        });
    }

    public final i30<LocalMedia> createLocalMedia(final Bitmap bitmap, final int position) {
        return i30.create(new l30<LocalMedia>() {
            @Override
            public void a(k30<LocalMedia> emitter) {
                LocalMedia media = MediaUtils.bitmapToLocalMedia(bitmap, null, position);
                // The bitmap is recycled as soon as the LocalMedia exists, so no other holder of
                // it may draw or read it afterwards.
                bitmap.recycle();
                emitter.onNext(media);
                emitter.onComplete();
            }
        }).subscribeOn(ca0.b());
    }

    @Override
    public void close() {
        hostActivity.finish();
    }
}
