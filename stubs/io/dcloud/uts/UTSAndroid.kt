// Stand-in for the uni-app runtime's UTSAndroid (the host that loads the plug-in modules): only the
// members the modules call. The host hands in its application context and current activity when it
// starts (attach).
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import java.io.File

object UTSAndroid {
    private var appContext: Context? = null
    private var uniActivity: Activity? = null

    fun attach(context: Context, activity: Activity?) {
        appContext = context
        uniActivity = activity
    }

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = uniActivity

    /** The host's cache folder, named temp. */
    val appCachePath: String?
        get() = appContext?.let { File(it.filesDir, "temp").path + "/" }

    fun getAppName(): String = appContext!!.applicationInfo.loadLabel(appContext!!.packageManager).toString()

    fun getJavaClass(obj: Any): Class<*> = obj.javaClass

    fun getFileProviderUri(file: File): Uri = Uri.fromFile(file)

    private fun Activity.granted(permission: String) = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun checkSystemPermissionGranted(activity: Activity, permissions: UTSArray<String>): Boolean =
        permissions.all { activity.granted(it) }

    /**
     * Asks for the permissions, then answers from their state: success(all granted, granted list)
     * when any is granted, and fail(denied for good, denied list) when any is denied, "for good"
     * meaning no rationale is left to show.
     */
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        success: (Boolean, UTSArray<String>) -> Unit,
        fail: (Boolean, UTSArray<String>) -> Unit
    ) {
        activity.requestPermissions(permissions.toTypedArray(), 0)
        val granted = UTSArray<String>()
        val denied = UTSArray<String>()
        for (permission in permissions) {
            (if (activity.granted(permission)) granted else denied).push(permission)
        }
        if (granted.isNotEmpty()) success(denied.isEmpty(), granted)
        if (denied.isNotEmpty()) fail(denied.any { !activity.shouldShowRequestPermissionRationale(it) }, denied)
    }
}
