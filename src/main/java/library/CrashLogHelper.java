/*
 * Static helpers for crash logging: building log paths under the app's files directory, throttling
 * a background upload of crash, error, ANR, statistics and info data, storing strings in the
 * private AMSKLG_CFG preferences, classifying stack traces against class prefixes, and keeping a
 * shared list of crash callbacks. The throttle timestamp and callback list are static fields
 * shared by all callers. isCrashTrace relies on stackMatches for per-line matching.
 */
package library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.RejectedExecutionException;

/**
 *
 * 工具类
 */
public final class CrashLogHelper {
    public static final String LOG_DIR = "/a/";
    public static final String KEY_B = "b";
    public static final String KEY_C = "c";
    public static final String KEY_D = "d";
    public static final String KEY_E = "e";
    public static final String KEY_F = "f";
    public static final String KEY_K = "k";
    public static long lastCheckTime;
    public static Vector<CrashCallback> callbacks = new Vector<>();

    /**
     * Example: fileName log gives <filesDir>/a/log.
     */
    public static String getLogFilePath(Context context, String fileName) {
        return context.getFilesDir().getAbsolutePath() + LOG_DIR + fileName;
    }

    /**
     * 异步上报日志，一分钟内最多执行一次
     */
    public static void flushLogsAsync(final Context context) {
        try {
            // Example: a call at 0 s runs, one at 30 s returns, one at 61 s runs again. The
            // timestamp is set before submitting, so a submit that throws still blocks retries for
            // a minute.
            if (System.currentTimeMillis() - lastCheckTime < 60 * 1000) {
                return;
            }
            lastCheckTime = System.currentTimeMillis();

            LogThreadPool.getInstance().submit(new SafeTask() {
                @Override
                public final void execute() {
                    // The uploads run in this order on a pool thread; an exception in one skips
                    // the rest for this round, a rejected execution silently, anything else
                    // logged.
                    try {
                        LogUploader.uploadCrashLogs(context);
                        LogUploader.uploadErrorLogs(context);
                        LogUploader.uploadAnrLogs(context);
                        StatUploader.upload(context);
                        InfoCollector.upload(context);
                    } catch (RejectedExecutionException ignore) {
                    } catch (Throwable t) {
                        ErrorLogger.logException(t, "Lg", "proL");
                    }
                }
            });
        } catch (Throwable t) {
            ErrorLogger.logException(t, "Lg", "proL");
        }
    }

    /**
     * 获取偏好参数
     */
    public static String getPrefString(Context context, String key) {
        // Missing keys yield an empty string, not null.
        final SharedPreferences preferences = context.getSharedPreferences(
                "AMSKLG_CFG", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void putPrefString(Context context, String key, String value) {
        final SharedPreferences preferences = context.getSharedPreferences(
                "AMSKLG_CFG", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply writes asynchronously: getPrefString sees the value at once, but it may reach disk
        // later.
        editor.apply();
    }

    public static void removePref(Context context, String key) {
        final SharedPreferences preferences = context.getSharedPreferences(
                "AMSKLG_CFG", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 堆栈中是否有指定类的调用（含 uncaughtException 调用的堆栈除外）
     */
    public static boolean isCrashTrace(String[] block, String logStr) {
        // Returns false as soon as any trimmed line is an "at " frame mentioning
        // uncaughtException; only otherwise does it look for a line matching block. Null inputs
        // and internal errors also give false.
        try {
            if (block == null || logStr == null) {
                return false;
            }

            String[] items = logStr.split("\n");
            boolean bNoCrash = true;
            for (String item : items) {
                item = item.trim();
                boolean bTmp = !TextUtils.isEmpty(item) && item.startsWith("at ")
                        && item.contains("uncaughtException");
                if (bTmp) {
                    bNoCrash = false;
                    break;
                }
            }
            if (!bNoCrash) {
                return false;
            }

            for (String item : items) {
                item = item.trim();
                if (stackMatches(block, item)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * A line matches when it starts with "at ", contains a block entry followed by a dot, ends
     * with ")" and does not mention uncaughtException; e.g. entry com.a.B matches "at
     * com.a.B.run(B.java:5)".
     */
    public static boolean stackMatches(String[] block, String item) {
        try {
            if (block == null || item == null) {
                return false;
            }

            for (String blockStr : block) {
                item = item.trim();
                boolean bTmp = item.startsWith("at ") && item.contains(blockStr + ".")
                        && item.endsWith(")") && !item.contains("uncaughtException");
                if (bTmp) {
                    return true;
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public static List<CrashCallback> getCallbacks() {
        try {
            // Locks the main Looper, the same monitor addCallback uses; the shared Vector itself
            // is returned, not a copy.
            synchronized (Looper.getMainLooper()) {
                return callbacks;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return callbacks;
    }

    /**
     * 注册回调，为空或已注册时忽略
     */
    public static void addCallback(CrashCallback callback) {
        // contains compares with equals, so an equal callback already present is not added again;
        // any error is swallowed.
        try {
            synchronized (Looper.getMainLooper()) {
                if (callback == null) {
                    return;
                }
                if (callbacks.contains(callback)) {
                    return;
                }
                callbacks.add(callback);
            }
        } catch (Throwable t) {
        }
    }

}
