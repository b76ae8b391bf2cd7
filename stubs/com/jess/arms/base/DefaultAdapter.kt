// Stand-in for the MVPArms framework (not served by any registry): DefaultAdapter's holder release.
package com.jess.arms.base

import android.support.v7.widget.RecyclerView

/** Adapter helper. */
object DefaultAdapter {
    /** Hands every view holder shown by [recyclerView] to its adapter's onViewRecycled. */
    @JvmStatic
    fun releaseAllHolder(recyclerView: RecyclerView) {
        @Suppress("UNCHECKED_CAST")
        val adapter = recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return
        for (i in 0 until recyclerView.childCount) {
            adapter.onViewRecycled(recyclerView.getChildViewHolder(recyclerView.getChildAt(i)))
        }
    }
}
