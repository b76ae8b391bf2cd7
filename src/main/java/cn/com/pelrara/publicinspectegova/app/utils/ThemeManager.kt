/*
 * Stores the chosen theme as an int in its own "multiple_theme" preferences and maps theme ids to
 * names. An unset value reads as blueId, so a fresh install counts as the blue theme.
 */
package cn.com.pelrara.publicinspectegova.app.utils

import android.content.Context
import android.content.SharedPreferences

object ThemeManager {

    val blueId = 1
    val brownId = 2
    private val themeKey = "theme_current"

    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("multiple_theme", Context.MODE_PRIVATE)
    }

    fun setTheme(context: Context, theme: Int) {
        // commit blocks until the write is stored, and its result is dropped.
        getPrefs(context).edit().putInt(themeKey, theme).commit()
    }

    private fun getTheme(context: Context): Int {
        return getPrefs(context).getInt(themeKey, blueId)
    }

    fun getThemeName(id: Int): String? {
        return if (id == blueId) {
            "blue"
        } else if (id == brownId) {
            "brown"
        } else {
            // Any id other than 1 or 2, such as a stored 3, has no name.
            null
        }
    }

    fun getCurrentThemeName(context: Context): String? {
        return getThemeName(getTheme(context))
    }

    fun isBlueTheme(context: Context): Boolean {
        return (getTheme(context) == blueId)
    }
}
