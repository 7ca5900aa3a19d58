// Stand-in for Fotoapparat (io.fotoapparat), written for this project: only the members the app
// calls. It stands in for the camera device as well: a capture yields a plain grey image.
package io.fotoapparat.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class LoggersKt {
    private LoggersKt() {
    }

    /** Passes each message to all of {@code loggers}. */
    public static Logger loggers(Logger... loggers) {
        return message -> {
            for (Logger l : loggers) {
                l.log(message);
            }
        };
    }

    public static Logger logcat() {
        return message -> Log.d("Fotoapparat", message);
    }

    /** Appends each message to getExternalFilesDir("logs")/log.txt (files dir without external storage). */
    public static Logger fileLogger(Context context) {
        File dir = context.getExternalFilesDir("logs");
        File file = new File(dir != null ? dir : context.getFilesDir(), "log.txt");
        return message -> {
            try (FileWriter w = new FileWriter(file, true)) {
                w.write(message + "\n");
            } catch (IOException ignored) {
                // logging must never break the camera
            }
        };
    }
}
