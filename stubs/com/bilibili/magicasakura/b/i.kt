// Stand-in for MagicaSakura's theme utilities (com.bilibili.magicasakura.b.i, a skinning library
// not served by any registry): a colour switch callback the app registers, colour look-ups that go
// through it, and a refresh of an activity's UI for the current theme.
package com.bilibili.magicasakura.b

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
 * callback ([b_2]), which maps them to the current theme's colour.
 */
object i {

    /** The app's colour switch: maps a colour resource to the current theme's colour. */
    interface b_2 {
        /** The colour to show for colour resource [id]. */
        @ColorInt
        fun a(context: Context, id: Int): Int

        /** The second mapping of the app (kept for its callers). */
        fun b(context: Context, id: Int): Int
    }

    /** Extra work to do when a UI is refreshed for the theme: per view, and once per activity. */
    interface a_2 {
        fun a(view: View?)
        fun a(activity: Activity)
    }

    private var switchColor: b_2? = null

    /** Registers the colour switch used by [a] (Context, Int) and [c]. */
    @JvmStatic
    fun a(callback: b_2) {
        switchColor = callback
    }

    /** The colour for [colorRes] in the current theme (the resource's own colour without a switch). */
    @JvmStatic
    @ColorInt
    fun a(context: Context, @ColorRes colorRes: Int): Int =
            switchColor?.a(context, colorRes) ?: ContextCompat.getColor(context, colorRes)

    /**
     * The colour of theme attribute [attr] in the current theme: a colour resource goes through
     * the switch, a literal colour is returned as it is.
     */
    @JvmStatic
    @ColorInt
    fun c(context: Context, @AttrRes attr: Int): Int {
        val values = context.obtainStyledAttributes(intArrayOf(attr))
        try {
            val resId = values.getResourceId(0, 0)
            return if (resId != 0) a(context, resId) else values.getColor(0, 0)
        } finally {
            values.recycle()
        }
    }

    /**
     * Refreshes [activity]'s UI for the current theme: the refreshable gets every view of the
     * window, then the activity itself.
     */
    @JvmStatic
    fun a(activity: Activity, refreshable: a_2) {
        refreshView(activity.window.decorView, refreshable)
        refreshable.a(activity)
    }

    private fun refreshView(view: View, refreshable: a_2) {
        refreshable.a(view)
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) refreshView(view.getChildAt(index), refreshable)
        }
    }
}
