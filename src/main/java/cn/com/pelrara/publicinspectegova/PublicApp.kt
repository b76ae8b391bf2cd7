/*
 * Application that sets up process-wide services once, in onCreate: Timber logging, Bugly crash
 * reporting with X5 crash details attached, the X5 web kernel, QR scanning, the theme color
 * callback and the WeChat API. WeChat and QQ ids come from manifest meta-data into AppConfig, and
 * the WeChat API is then created with that id and kept in the companion's WXapi. As the
 * switchColor callback, it maps the default blue colors to the current theme's variants by
 * building resource names from the theme name, and it leaves them unchanged while the blue theme
 * is active.
 */
package cn.com.pelrara.publicinspectegova

import android.content.Context
import android.content.pm.PackageManager
import android.support.annotation.ColorRes
import android.support.multidex.MultiDex
import timber.log.Timber
import cn.com.pelrara.publicinspectegova.app.AppConfig
import cn.com.pelrara.publicinspectegova.app.utils.ThemeManager
import com.bilibili.magicasakura.utils.ThemeUtils
import com.jess.arms.base.BaseApplication
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import java.util.LinkedHashMap

/**
 * Application：初始化 bugly、X5、扫码、换肤与微信 SDK
 */
class PublicApp : BaseApplication(), ThemeUtils.switchColor {

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate, so the base framework is set up before any SDK starts.
        initSdks()
    }

    override fun attachBaseContext(base: Context) {
        // 解决 Method Count + Method ID 问题
        MultiDex.install(base)
        super.attachBaseContext(base)
    }

    private fun initSdks() {
        // 日志输出到 logcat；一个进程只种一棵树（Timber 的树是进程级的）
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())

        //bugly 相关信息配置
        val userStrategy = CrashReport.UserStrategy(applicationContext)
        // Bugly calls this while handling a crash, and the returned map is attached as extra
        // key-value data, with the X5 kernel's crash message under "x5crashInfo".
        userStrategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
            override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): Map<String, String> {
                val x5CrashInfo = WebView.getCrashExtraMessage(applicationContext)
                val map = LinkedHashMap<String, String>()
                map.put("x5crashInfo", x5CrashInfo)
                return map
            }

            // Supplies a fixed byte payload as extra crash data. It returns null if encoding
            // throws, so the crash report is still sent without extras.
            override fun onCrashHandleStart2GetExtraDatas(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): ByteArray? {
                try {
                    return "Extra data.".toByteArray(charset("UTF-8"))
                } catch (e: Exception) {
                    return null
                }

            }
        })
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true, userStrategy)

        //腾讯X5内核
        QbSdk.initX5Environment(this, null)

        //  初始化二维码扫描SDK，使用前调用初始化方法
        ZXingLibrary.initDisplayOpinion(this)

        //注册换肤模块的颜色替换回调
        ThemeUtils.setSwitchColor(this)

        //微信、QQ 相关配置，从 meta-data 读取
        val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // Missing keys fall back to an empty string here and to 0 for the QQ id, so an absent id
        // gives qqAppId "0".
        AppConfig.wxAppId = info.metaData.getString("wxAPPId", "")
        AppConfig.wxSecret = info.metaData.getString("wxSecret", "")

        AppConfig.qqAppId = info.metaData.getInt("qqAPPId", 0).toString()

        Timber.i("微信wxAPPId = " + AppConfig.wxAppId + " QQqqAppid = " + AppConfig.qqAppId)

        // Must run after wxAppId is read. Registration uses the same WeChat app id.
        WXapi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true)
        // Registers the same instance that is stored in WXapi, so later calls through WXapi use
        // the registered id.
        WXapi?.registerApp(AppConfig.wxAppId)
    }

    /**
     * Returns a color value, not a resource id. For the blue theme it returns the color of the id
     * as it is. Otherwise it maps the id for the current theme, and returns -1 without any lookup
     * when no theme name is stored. For example, theme "brown" with app_color_blue returns the
     * color of app_color_brown.
     */
    override fun replaceColorById(context: Context, id: Int): Int {
        if (ThemeManager.isBlueTheme(context)) return context.resources.getColor(id)
        else {
            var resId = -1
            val currentThemeName = ThemeManager.getCurrentThemeName(context)
            if (currentThemeName != null) resId = resolveThemeColor(context, id, currentThemeName)
            return if (resId == -1) -1 else context.resources.getColor(resId)
        }
    }

    /**
     * Unlike replaceColorById, this returns a resource id. With the blue theme, or when no theme
     * name is stored, the incoming id comes back unchanged.
     */
    override fun replaceColor(context: Context, id: Int): Int {
        if (ThemeManager.isBlueTheme(context)) return id
        else {
            var resId = -1
            val currentThemeName = ThemeManager.getCurrentThemeName(context)
            if (currentThemeName != null) resId = resolveThemeColorRes(context, id, currentThemeName)
            return if (resId == -1) id else resId
        }
    }

    // 按主题名查找默认蓝色主题颜色对应的资源
    @ColorRes
    private fun resolveThemeColor(context: Context, colorRes: Int, themeName: String): Int {
        // Ids not listed below are returned unchanged. The dialog action text color changes only
        // for the "brown" theme.
        var result = colorRes
        when (colorRes) {
            R.color.qmui_dialog_action_text_color -> if (themeName == "brown") {
                result = context.resources.getIdentifier("qmui_config_color_gray_4", "color", packageName)
            }
            // Names are looked up at runtime among this package's color resources, so each theme
            // needs resources that follow these patterns. For example, theme "brown" with
            // app_color_blue_pressed looks up "app_color_brown_pressed".
            R.color.app_color_blue -> result = context.resources.getIdentifier("app_color_" + themeName, "color", packageName)
            R.color.app_color_blue_2 -> result = context.resources.getIdentifier("app_color_" + themeName + "_2", "color", packageName)
            R.color.app_color_blue_2_disabled -> result = context.resources.getIdentifier("app_color_" + themeName + "_2_pressed", "color", packageName)
            R.color.app_color_blue_2_pressed -> result = context.resources.getIdentifier("app_color_" + themeName + "_2_pressed", "color", packageName)
            R.color.app_color_blue_disabled -> result = context.resources.getIdentifier("app_color_" + themeName + "_disabled", "color", packageName)
            R.color.app_color_blue_pressed -> result = context.resources.getIdentifier("app_color_" + themeName + "_pressed", "color", packageName)
        }

        return result
    }


    /**
     * Uses the same name mapping as resolveThemeColor and serves the replaceColor() callback.
     */
    @ColorRes
    private fun resolveThemeColorRes(context: Context, colorRes: Int, themeName: String): Int {
        // Each listed id maps to the same resource name as in resolveThemeColor.
        var result = colorRes
        when (colorRes) {
            R.color.qmui_dialog_action_text_color -> if (themeName == "brown") {
                result = context.resources.getIdentifier("qmui_config_color_gray_4", "color", packageName)
            }
            R.color.app_color_blue -> result = context.resources.getIdentifier("app_color_" + themeName, "color", packageName)
            R.color.app_color_blue_2 -> result = context.resources.getIdentifier("app_color_" + themeName + "_2", "color", packageName)
            R.color.app_color_blue_2_disabled -> result = context.resources.getIdentifier("app_color_" + themeName + "_2_pressed", "color", packageName)
            R.color.app_color_blue_2_pressed -> result = context.resources.getIdentifier("app_color_" + themeName + "_2_pressed", "color", packageName)
            R.color.app_color_blue_disabled -> result = context.resources.getIdentifier("app_color_" + themeName + "_disabled", "color", packageName)
            R.color.app_color_blue_pressed -> result = context.resources.getIdentifier("app_color_" + themeName + "_pressed", "color", packageName)
        }

        return result
    }

    companion object {
        /**
         * Null until initSdks has run in onCreate. Afterwards it holds the WeChat API registered
         * with AppConfig.wxAppId.
         */
        var WXapi: IWXAPI? = null
    }

}
