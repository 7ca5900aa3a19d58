// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.Selector;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

/** Made by Fotoapparat.with(context). */
public class FotoapparatBuilder {
    final Context context;
    Selector<LensPosition> lensPosition = LensPositionSelectorsKt.back();
    Logger logger = message -> { };
    CameraErrorListener errorListener = e -> { };

    FotoapparatBuilder(Context context) {
        this.context = context;
    }

    /** The view that shows the preview (the stand-in draws none). */
    public FotoapparatBuilder into(CameraView view) {
        return this;
    }

    /** The tap-to-focus overlay (the stand-in has fixed focus). */
    public FotoapparatBuilder focusView(FocusView view) {
        return this;
    }

    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        // The scale type is ignored, since the stub draws no preview, while the real builder
        // applies it to the preview view.
        return this;
    }

    public FotoapparatBuilder lensPosition(Selector<LensPosition> selector) {
        lensPosition = selector;
        return this;
    }

    /** Preview frame receiver (the stand-in makes no preview frames). */
    public FotoapparatBuilder frameProcessor(FrameProcessor processor) {
        return this;
    }

    public FotoapparatBuilder logger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public FotoapparatBuilder cameraErrorCallback(CameraErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public Fotoapparat build() {
        return new Fotoapparat(this, CameraConfiguration.builder().build());
    }
}
