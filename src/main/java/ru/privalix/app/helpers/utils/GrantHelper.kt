package ru.privalix.app.helpers.utils

import android.app.Activity
import android.content.pm.PackageManager

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import ru.privalix.app.R

/**
 * Runtime permissions: asks for the ones not yet granted and calls back with (granted, message);
 * the answer comes through the activity's result registry (other activities pass their
 * onRequestPermissionsResult to onRequest).
 */
object GrantHelper {

    private const val REQUEST_CODE = 1001

    private var callback: ((Boolean, String) -> Unit)? = null
    private var deniedText: String = ""
    private var nextKey = 0

    /**
     * Calls back at once with (true, "") when every permission is already granted; otherwise the
     * callback waits for onRequest and gets (false, refusal text) if any permission is refused.
     */
    @JvmStatic
    fun permissions(activity: Activity, permissions: Array<String>, callback: (Boolean, String) -> Unit) {
        // Only permissions not yet granted are asked for, so the system dialog lists just those.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback(true, "")
            return
        }
        deniedText = activity.getString(R.string.permissions_denied)
        if (activity is ComponentActivity) {
            // The answer comes back through the activity's own result registry, so activities
            // that don't pass on onRequestPermissionsResult (CameraXActivity) get it too.
            val refused = deniedText
            // Declared before registering so the result callback can unregister its own launcher.
            var launcher: ActivityResultLauncher<Array<String>>? = null
            // A new key on every call keeps two pending requests from replacing each other in the
            // registry; a launcher registered this way is not tied to a lifecycle and must
            // unregister itself.
            launcher = activity.activityResultRegistry.register("grant_helper_" + nextKey++,
                ActivityResultContracts.RequestMultiplePermissions()) { result ->
                launcher?.unregister()
                // An empty result (the request was cancelled) counts as refused.
                val granted = result.isNotEmpty() && result.values.all { it }
                callback(granted, if (granted) "" else refused)
            }
            launcher.launch(missing.toTypedArray())
            return
        }
        // Only one request is pending at a time: a second call before onRequest replaces this
        // callback, and the first is never called.
        this.callback = callback
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    @JvmStatic
    fun onRequest(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val pending = callback ?: return
        // Cleared before calling back, so a repeated result does not call the same callback twice.
        callback = null
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        pending(granted, if (granted) "" else deniedText)
    }
}
