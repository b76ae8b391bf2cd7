// Stand-in for QMUI's QMUIAnimationListView (QMUI Android is not served by any registry): a plain
// ListView; the item change animations of the original are left out.
package com.qmuiteam.qmui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** A ListView usable from layouts under QMUI's name. */
class QMUIAnimationListView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr)
