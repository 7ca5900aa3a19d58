/*
 * Checks a server for a newer app version and offers the update. The constructor stores the
 * activity and toast flag, then requests version info; when the response arrives it is kept in
 * versionModel, and checkVersion compares its versionCode with the installed one. A newer server
 * version opens the update dialog; otherwise an optional toast is shown and a cached APK path
 * under the app's external downloads folder is removed. The install methods launch the system
 * installer for apkFile, choosing the URI form by Android version.
 */
package library;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.telrirex.aii.R;
import com.telrirex.aii.model.UpdateVersionModel;
import com.open.hule.library.entity.AppUpdate;
import com.open.hule.library.view.UpdateManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Objects;

@SuppressLint("HandlerLeak")
public class AppUpdater {
    public AppCompatActivity activity;
    /**
     * Set only from a non-null server response; checkVersion does nothing while it is null, and
     * showUpdateDialog requires it to be set.
     */
    public UpdateVersionModel versionModel;
    public ProgressDialog progressDialog;
    public Boolean showToast;
    public File apkFile;

    public AppUpdater(AppCompatActivity activity, Boolean toast) {
        // 下载结果处理：0 为下载成功并安装，1 为下载失败
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        progressDialog.dismiss();
                        install();
                        break;
                    case 1:
                        progressDialog.dismiss();
                        if (versionModel.appForceUpdate == 1) {
                            ToastUtil.showText(activity.getString(R.string.download_failed) + "，请重试");
                            checkVersion();
                        } else {
                            ToastUtil.showRes(R.string.download_failed);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        this.activity = activity;
        this.showToast = toast;
        // Runs last so the response callback, which reads activity and showToast through
        // checkVersion, finds them already set.
        requestVersionInfo();
    }

    /**
     * Builds the prompt from versionModel, with the version name as the displayed version and the
     * force flag passed through unchanged; silent mode is off so the user always sees the dialog.
     */
    public final void showUpdateDialog() {
        AppUpdate.Builder builder = new AppUpdate.Builder();
        // 服务器上的APK的下载地址
        builder.newVersionUrl(versionModel.downloadUrl);
        builder.newVersionCode(versionModel.versionName);
        builder.updateResourceId(R.layout.app_updater_prompt_view);
        builder.updateTitle(R.string.app_update_dialog_title);
        builder.updateContentTitle(R.string.app_update_dialog_message);
        builder.updateInfo(versionModel.versionDesc);
        builder.isSilentMode(false);
        builder.forceUpdate(versionModel.appForceUpdate);
        AppUpdate appUpdate = builder.build();
        UpdateManager update = new UpdateManager();
        update.startUpdate(activity, appUpdate);
    }

    public final void requestVersionInfo() {
        HttpRequest request =
                HttpRequestFactory.newRequest();
        request.url("/injury/public/selectAppVersion");
        request.param("appCode", "injury");
        request.param("appOs", "android");
        request.param(API.USER_ID, UserSession.UserProfile.INSTANCE.getUserId());
        request.build().execute(UpdateVersionModel.class).subscribe(new Observer<UpdateVersionModel>() {
            @Override
            public void onSubscribe(Disposable handle) {

            }

            @Override
            public void onNext(UpdateVersionModel updateVersionModel) {
                // A null model is ignored, leaving any earlier versionModel in place and showing
                // nothing.
                if (updateVersionModel != null) {
                    AppUpdater.this.versionModel = updateVersionModel;
                    checkVersion();
                }
            }

            // Failures are swallowed: no toast and no dialog, even when showToast is true.
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Deletes children before the parent because File.delete fails on a non-empty directory; if
     * listFiles returns null the children are skipped, and delete results are never checked.
     */
    public final void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Any lookup failure is printed and yields 0, which makes every positive server versionCode
     * count as newer.
     */
    public final long getLocalVersionCode() {
        long version = 0;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public final void checkVersion() {
        long localVersionCode = getLocalVersionCode();
        if (versionModel!=null) {
            // Equal counts as current: local 13 against server 13 shows no dialog, local 12
            // against server 13 opens it.
            if (localVersionCode >= versionModel.versionCode) {
                if (showToast) {
                    ToastUtil.showText("当前版本已是最新版本！");
                }
//                        判断是否有旧版本，有的话，就删除下
                File cacheApk = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + activity.getPackageName() + ".apk");
                deleteRecursive(Objects.requireNonNull(cacheApk));
            } else {
                showUpdateDialog();
            }
        }
    }

    /**
     * Below N a plain file URI is allowed; from N onward, passing a file URI to another app throws
     * FileUriExposedException, so those levels go through the FileProvider path.
     */
    public final void install() {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.O) {
            installAboveOreo();
        } else if (version >= Build.VERSION_CODES.N) {
            installWithFileProvider();
        } else {
            Uri uri = Uri.fromFile(apkFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public final void installWithFileProvider() {
        Uri apkUri;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // When reached from install the SDK is at least N, so this branch applies; getUriForFile
        // throws unless a provider with authority packageName + ".fileprovider" is declared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            apkUri = FileProvider.getUriForFile(AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName() + ".fileprovider", apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        // Without this grant the installer could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, activity.getContentResolver().getType(apkUri));
        activity.startActivity(intent);
    }

    public final void installAboveOreo() {
        installWithFileProvider();
    }
}
