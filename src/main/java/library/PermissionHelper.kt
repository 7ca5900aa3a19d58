/*
 * Requests permissions through the activity's result registry with a one-off launcher per request.
 * It can therefore be called at any point in the activity's life, and each launcher removes itself
 * once answered.
 */
package library

import android.Manifest
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/** Asks for a run-time permission and calls back once it is granted; a refusal is toasted. */
object PermissionHelper {
    interface Callback {
        fun onGranted()
    }

    /**
     * A unique key suffix per request, so two requests in flight never share a registry key.
     */
    private val seq = AtomicInteger()

    @JvmStatic
    fun requestCamera(activity: FragmentActivity, callback: Callback) =
        request(activity, callback, "相机", Manifest.permission.CAMERA)

    @JvmStatic
    fun requestRecordAudio(activity: FragmentActivity, callback: Callback) =
        request(activity, callback, "录音", Manifest.permission.RECORD_AUDIO)

    private fun request(activity: FragmentActivity, callback: Callback, name: String, vararg permissions: String) {
        // When everything is already granted, the callback runs synchronously and nothing is
        // registered.
        if (permissions.all { PermissionUtils.hasPermission(activity, it) }) {
            callback.onGranted()
            return
        }
        // Declared before register so that the result callback can unregister its own launcher.
        // That callback runs only after launch, by which time the variable is set.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_" + seq.incrementAndGet(), ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            // An empty result, as when the request is cancelled, counts as a refusal.
            if (result.isNotEmpty() && result.values.all { it }) callback.onGranted() else ToastUtil.show("未获得${name}权限")
        }
        launcher.launch(arrayOf(*permissions))
    }
}
