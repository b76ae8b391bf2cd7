// Stand-in for the MVPArms framework (not served by any registry): DeviceUtils.
package com.jess.arms.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import java.io.File

object DeviceUtils {
    /** Opens the system installer for the apk [file]. */
    @JvmStatic
    fun installApk(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Hides the status bar over [activity]. */
    @JvmStatic
    fun fullScreen(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Shows the status bar over [activity] again. */
    @JvmStatic
    fun exitFullScreen(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** The app's versionName, "" when it has none. */
    @JvmStatic
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
