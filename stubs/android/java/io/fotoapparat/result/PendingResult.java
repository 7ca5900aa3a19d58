// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;

/** A result that the camera delivers later. */
public class PendingResult<T> {
    private final Callable<T> work;

    public PendingResult(Callable<T> work) {
        this.work = work;
    }

    /** Computes the result and hands it (null on failure) to {@code listener} on the main thread. */
    public void whenDone(WhenDoneListener<T> listener) {
        T result;
        try {
            // This runs on the caller's thread and blocks it until the work is done, while the
            // real library computes the result in the background.
            result = work.call();
        } catch (Exception e) {
            Log.w("Fotoapparat", "result failed", e);
            result = null;
        }
        T delivered = result;
        new Handler(Looper.getMainLooper()).post(() -> listener.whenDone(delivered));
    }
}
