/*
 * Activity callbacks that theme each activity from the saved city and set up the shared toolbar
 * views. onActivityStarted applies the theme on every start. It then sets up the toolbar, title
 * and back button only once per intent and marks that intent with isInitToolbar.
 * onActivityDestroyed clears the mark. The extras isShowToolbar and isShowBack default to true,
 * and either can hide its view. The other callbacks only log.
 */
package cn.com.pelrara.publicinspectegova.app

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import timber.log.Timber
import cn.com.pelrara.publicinspectegova.R
import cn.com.pelrara.publicinspectegova.app.utils.PrefsHolder
import cn.com.pelrara.publicinspectegova.app.utils.ThemeManager
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.SplashActivity
import com.bilibili.magicasakura.utils.ThemeUtils

/**
 * Toolbar 与主题配置
 */
class ToolbarActivityCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        Timber.v("$activity - onActivityCreated")
    }


    override fun onActivityStarted(activity: Activity) {
        // Runs before the isInitToolbar check, so the theme is applied again on every start, not
        // only the first one.
        applyCityTheme(activity)
        Timber.v("$activity - onActivityStarted")
        //如果已经处理过
        if (activity.intent.getBooleanExtra("isInitToolbar", false)) return
        // Marks the intent so later starts of this activity skip the setup below.
        activity.intent.putExtra("isInitToolbar", true)
        if (activity.findViewById<View>(R.id.toolbar) != null) {
            // A hidden toolbar is never installed as the action bar.
            if (!activity.intent.getBooleanExtra("isShowToolbar", true)) {
                activity.findViewById<View>(R.id.toolbar).visibility = View.GONE
            } else if (activity is AppCompatActivity) {
                // AppCompat activities get the support Toolbar. The platform branch needs API 21,
                // so an older non-AppCompat activity keeps the view but gets no action bar.
                activity.setSupportActionBar(activity.findViewById<View>(R.id.toolbar) as Toolbar)
                // The built-in title is hidden because the text goes into toolbar_title instead.
                activity.supportActionBar!!.setDisplayShowTitleEnabled(false)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.setActionBar(activity.findViewById<View>(R.id.toolbar) as android.widget.Toolbar)
                activity.actionBar!!.setDisplayShowTitleEnabled(false)
            }
        }
        // Copies the title once, at the first start; later title changes are not reflected here.
        if (activity.findViewById<View>(R.id.toolbar_title) != null) {
            (activity.findViewById<View>(R.id.toolbar_title) as TextView).text = activity.title
        }

        // Like the title, the back listener is set only on the first start.
        if (activity.findViewById<View>(R.id.toolbar_back) != null) {
            if (!activity.intent.getBooleanExtra("isShowBack", true)) {
                activity.findViewById<View>(R.id.toolbar_back).visibility = View.GONE
            } else
                activity.findViewById<View>(R.id.toolbar_back).setOnClickListener(ToolbarBackClickListener(activity))
        }
    }

    /**
     * 初始化主题
     */
    private fun applyCityTheme(activity: Activity) {
        // SplashActivity and non-AppCompat activities keep their theme unchanged.
        if (activity is AppCompatActivity && activity !is SplashActivity) {
            // The saved JSON defaults to an empty string, and Gson returns null for empty input,
            // which leads to the blue branch below.
            val strCb = PrefsHolder.getString(activity, "CURRENT_CITY_BEAN", "")
            val cityBean: CityBean? = com.jess.arms.utils.ArmsUtils.obtainAppComponentFromContext(activity).gson().fromJson(strCb, CityBean::class.java)

            if (cityBean == null || cityBean.cityName == null || cityBean.cityName?.length == 0) {
                applyThemeColor(ThemeManager.blueId, activity)
                return
            }
            // Only cityCode 210 gets brown; any other named city, such as code 100, falls through
            // to blue.
            if (cityBean.cityCode == 210) {
                applyThemeColor(ThemeManager.brownId, activity)
                return
            }
            applyThemeColor(ThemeManager.blueId, activity)
        }
    }

    /**
     * Saves the theme through ThemeManager first, then refreshUI redraws the activity with the
     * status bar tinted for the same id.
     */
    private fun applyThemeColor(themeId: Int, activity: Activity) {
        ThemeManager.setTheme(activity, themeId)
        ThemeUtils.refreshUI(activity, StatusBarTintCallback(themeId))
    }

    override fun onActivityResumed(activity: Activity) {
        Timber.v("$activity - onActivityResumed")
    }

    override fun onActivityPaused(activity: Activity) {
        Timber.v("$activity - onActivityPaused")
    }


    override fun onActivityStopped(activity: Activity) {
        Timber.v("$activity - onActivityStopped")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Timber.v("$activity - onActivitySaveInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Timber.v("$activity - onActivityDestroyed")
        // With the mark removed, setup runs again if this same intent object reaches
        // onActivityStarted later.
        activity.intent.removeExtra("isInitToolbar")
    }
}
