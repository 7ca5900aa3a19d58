// Stand-in for MMKV (com.tencent.mmkv), written for this project: only the members the app calls.
package com.tencent.mmkv;

import android.content.Context;

/** The real store is native code; the app only initializes it. */
public class MMKV {
    private static Context appContext;

    /** Remembers the context; returns the storage folder. */
    public static String initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        // Unlike MMKV, which loads its native library and sets up this folder, the stub only
        // remembers the context and returns the path.
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }
}
