// Stand-in for the MVPArms framework (not served by any registry): debug log helper.
package com.jess.arms.d

import android.util.Log

/** Debug log. */
object f {
    @JvmStatic
    fun a(message: String?) {
        Log.d("MVPArms", message.toString())
    }
}
