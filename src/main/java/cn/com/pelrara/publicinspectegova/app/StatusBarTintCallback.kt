/*
 * Callback passed to ThemeUtils.refreshUI that colours the recent-tasks entry and the status bar
 * for a given theme id. Only refreshGlobal does any work, and only on API 21 and above;
 * refreshSpecificView is empty.
 */
package cn.com.pelrara.publicinspectegova.app

import android.app.Activity
import android.app.ActivityManager
import android.os.Build
import android.view.View
import cn.com.pelrara.publicinspectegova.app.utils.ThemeManager
import com.bilibili.magicasakura.utils.ThemeUtils

/**
 * 按主题设置任务栏与状态栏颜色
 */
class StatusBarTintCallback(private val themeId: Int) : ThemeUtils.ExtraRefreshable {
    override fun refreshSpecificView(view: View?) {

    }

    override fun refreshGlobal(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Passes a null label and icon, so only the task colour changes; it comes from the
            // theme's colorPrimary.
            activity.setTaskDescription(ActivityManager.TaskDescription(null, null, ThemeUtils.getThemeAttrColor(activity, android.R.attr.colorPrimary)))
            // Looks up a colour named app_color_ plus the theme name, so a theme name x gives
            // app_color_x; getIdentifier returns 0 when no such colour exists.
            val statusBarColor = activity.resources.getIdentifier("app_color_" + ThemeManager.getThemeName(themeId), "color", activity.packageName)
            activity.window.statusBarColor = ThemeUtils.getColorById(activity, statusBarColor)
        }
    }
}
