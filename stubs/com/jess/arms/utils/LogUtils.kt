// Stand-in for the MVPArms framework (not served by any registry): debug log helper.
package com.jess.arms.utils

import android.util.Log

/** Debug log. */
object LogUtils {
    @JvmStatic
    fun debugInfo(message: String?) {
        Log.d("MVPArms", message.toString())
    }
}
