/*
 * Checks for and launches other installed apps through the PackageManager. isInstalled scans the
 * whole installed-package list for a case-insensitive name match. launchApp looks the package up
 * by its exact name, resolves its launcher activity and starts it by explicit component. Neither
 * method keeps any state between calls.
 */
package cn.com.pelrara.publicinspectegova.app.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

object AppManager {

    /**
     * 判断是否安装
     *
     * @param context Context
     * @param packageName String
     * @return Boolean
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        // Flag 0 asks for no extra package detail, since only the package names are read.
        val pkgs = context.packageManager.getInstalledPackages(0)
        for (info in pkgs) {
            // The match ignores case, so "Com.Foo" matches an installed "com.foo", while
            // getPackageInfo in launchApp matches the name exactly.
            if (info.packageName.equals(packageName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * 启动APP
     *
     * @param context       上下文
     * @param packagename   包名
     */
    fun launchApp(context: Context, packagename: String) {

        var packageinfo: PackageInfo? = null
        try {
            packageinfo = context.packageManager.getPackageInfo(packagename, 0)
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        // An unknown package ends the call silently after the stack trace, and the caller gets no
        // signal.
        if (packageinfo == null) {
            return
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        val resolveIntent = Intent(Intent.ACTION_MAIN, null)
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        resolveIntent.setPackage(packageinfo.packageName)
        // 通过getPackageManager()的queryIntentActivities方法遍历
        val resolveInfoList = context.packageManager
                .queryIntentActivities(resolveIntent, 0)
        // Only the first launcher activity that the query returns is started; an app exposing none
        // leaves the call doing nothing.
        val resolveinfo: ResolveInfo? = resolveInfoList.firstOrNull()

        if (resolveinfo != null) {
            // packagename = 参数packname
            val packageName = resolveinfo.activityInfo.packageName
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            val className = resolveinfo.activityInfo.name
            // LAUCNHER Intent
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            val cn = ComponentName(packageName, className)
            intent.component = cn
            context.startActivity(intent)
        }
    }
}
