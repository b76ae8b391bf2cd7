// Stand-in for the MVPArms framework (not served by any registry): the view factory for activities.
package com.jess.arms.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** View factory tried before platform inflation. */
object ThirdViewUtil {
    /** This app replaces no views, so null is returned and the platform inflates [name]. */
    @JvmStatic
    fun convertAutoView(name: String, context: Context, attrs: AttributeSet): View? = null
}
