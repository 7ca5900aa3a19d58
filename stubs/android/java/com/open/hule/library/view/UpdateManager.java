// Stand-in for the app-update library (com.open.hule.library), written for this project: only
// the members the app calls.
package com.open.hule.library.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.open.hule.library.entity.AppUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the update prompt, downloads the APK into
 * {@code getExternalFilesDir(DIRECTORY_DOWNLOADS)/<package>.apk} (the cache dir without external
 * storage) and asks the system to install it. The install URI comes from the FileProvider with
 * authority {@code <package>.fileprovider} when the app declares one, else from the file.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public void startUpdate(Activity activity, AppUpdate appUpdate) {
        if (appUpdate.isSilentMode()) {
            download(activity, appUpdate, null);
        } else {
            new UpdateDialog(activity, appUpdate, this).show();
        }
    }

    /** Downloads on a background thread, then installs; {@code onFailed} runs on the main thread. */
    void download(Context context, AppUpdate appUpdate, Runnable onFailed) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File apk = fetch(app, appUpdate.getNewVersionUrl());
                main.post(() -> install(app, apk));
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "download failed", e);
                main.post(() -> {
                    Toast.makeText(app, "Download failed", Toast.LENGTH_SHORT).show();
                    if (onFailed != null) {
                        onFailed.run();
                    }
                });
            }
        }, "apk-download").start();
    }

    private static File fetch(Context context, String url) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File apk = new File(dir, context.getPackageName() + ".apk");
        File part = new File(dir, apk.getName() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        } finally {
            conn.disconnect();
        }
        if (apk.exists() && !apk.delete() || !part.renameTo(apk)) {
            throw new IOException("cannot write " + apk);
        }
        return apk;
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(context, apk), APK_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static Uri uriFor(Context context, File apk) {
        String authority = context.getPackageName() + ".fileprovider";
        if (context.getPackageManager().resolveContentProvider(authority, 0) != null) {
            try {
                // androidx FileProvider, called by reflection to keep this stand-in free of androidx.
                return (Uri) Class.forName("androidx.core.content.FileProvider")
                        .getMethod("getUriForFile", Context.class, String.class, File.class)
                        .invoke(null, context, authority, apk);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.w(TAG, "no FileProvider URI, using the file URI", e);
            }
        }
        return Uri.fromFile(apk);
    }
}
