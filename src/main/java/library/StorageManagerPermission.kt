/*
 * Handles the MANAGE_EXTERNAL_STORAGE step of a permission chain. The step finishes at once when
 * the builder did not request that permission, when the device is below Android 11, or when access
 * is already granted. Otherwise it passes the permission to a reason callback, or finishes when
 * none is set.
 */
package library

import android.Manifest
import android.os.Build
import android.os.Environment

/**
 * 存储管理权限申请示意，适用于 Android 版本 >= 11 版本
 */
class StorageManagerPermission(permissionBuilder: PermissionBuilder) : PermissionTask(permissionBuilder) {

    override fun onDenied(permissions: List<String>) {
        // On denial the builder asks for the permission directly.
        builder.requestManageExternalStorageNow(this)
    }

    override fun request() {
        if (!builder.requestsManageExternalStorage()) {
            finish()
            return
        }
        // Version R is API 30; isExternalStorageManager exists only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // 已获取到权限
                finish()
            } else {
                // 未获取到权限
                if (builder.reasonCallback != null || builder.reasonCallbackWithFlag != null) {
                    // The flagged callback wins when both are set; the !! below holds because the
                    // enclosing check guarantees one of them is non-null.
                    val permissions = listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                    val callback = builder.reasonCallbackWithFlag
                    if (callback != null) {
                        callback.onReason(reasonScope(), permissions, true)
                    } else {
                        builder.reasonCallback!!.onReason(reasonScope(), permissions)
                    }
                } else {
                    // With no callback to explain the request, the step ends without asking.
                    finish()
                }
            }
        } else {
            finish()
        }
    }
}
