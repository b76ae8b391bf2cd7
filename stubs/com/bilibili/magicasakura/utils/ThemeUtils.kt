// Stand-in for MagicaSakura's theme utilities (ThemeUtils; the skinning library is not served by
// any registry): a colour switch callback the app registers, colour look-ups that go
// through it, and a refresh of an activity's UI for the current theme.
package com.bilibili.magicasakura.utils

import android.app.Activity
import android.content.Context
import android.support.annotation.AttrRes
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup

/**
 * Theme colour helper. Colours asked for by resource id are handed to the registered switch
 * callback ([switchColor]), which maps them to the current theme's colour.
 */
object ThemeUtils {

    /** The app's colour switch: maps a colour resource to the current theme's colour. */
    interface switchColor {
        /** The colour to show for colour resource [colorId]. */
        @ColorInt
        fun replaceColorById(context: Context, colorId: Int): Int

        /** The colour to show in place of [color]. */
        fun replaceColor(context: Context, color: Int): Int
    }

    /** Extra work to do when a UI is refreshed for the theme: per view, and once per activity. */
    interface ExtraRefreshable {
        fun refreshSpecificView(view: View?)
        fun refreshGlobal(activity: Activity)
    }

    private var colorSwitch: switchColor? = null

    /** Registers the colour switch used by [getColorById] and [getThemeAttrColor]. */
    @JvmStatic
    fun setSwitchColor(callback: switchColor) {
        colorSwitch = callback
    }

    /** The colour for [colorRes] in the current theme (the resource's own colour without a switch). */
    @JvmStatic
    @ColorInt
    fun getColorById(context: Context, @ColorRes colorRes: Int): Int =
            colorSwitch?.replaceColorById(context, colorRes) ?: ContextCompat.getColor(context, colorRes)

    /**
     * The colour of theme attribute [attr] in the current theme: a colour resource goes through
     * the switch, a literal colour is returned as it is.
     */
    @JvmStatic
    @ColorInt
    fun getThemeAttrColor(context: Context, @AttrRes attr: Int): Int {
        val values = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            val resId = values.getResourceId(0, 0)
            return if (resId != 0) getColorById(context, resId) else values.getColor(0, 0)
        } finally {
            values.recycle()
        }
    }

    /**
     * Refreshes [activity]'s UI for the current theme: the refreshable gets every view of the
     * window, then the activity itself.
     */
    @JvmStatic
    fun refreshUI(activity: Activity, refreshable: ExtraRefreshable) {
        refreshView(activity.window.decorView, refreshable)
        refreshable.refreshGlobal(activity)
    }

    private fun refreshView(view: View, refreshable: ExtraRefreshable) {
        refreshable.refreshSpecificView(view)
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) refreshView(view.getChildAt(index), refreshable)
        }
    }
}
