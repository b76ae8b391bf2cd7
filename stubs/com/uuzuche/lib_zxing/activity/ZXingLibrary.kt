// Stand-in for lib_zxing's set-up call (ZXingLibrary.initDisplayOpinion; lib_zxing is not served
// by any registry).
package com.uuzuche.lib_zxing.activity

import android.content.Context

/**
 * Keeps the screen's display metrics that the scanner sizes its frame from.
 */
object ZXingLibrary {
    var screenWidthPx = 0
        private set
    var screenHeightPx = 0
        private set
    var density = 1f
        private set

    /** Reads the display metrics of [context]; call once before scanning. */
    @JvmStatic
    fun initDisplayOpinion(context: Context) {
        val metrics = context.resources.displayMetrics
        screenWidthPx = metrics.widthPixels
        screenHeightPx = metrics.heightPixels
        density = metrics.density
    }
}
