// Stand-in for QMUI's QMUIRoundButton (QMUI Android is not served by any registry): a Button whose
// background is a rounded rectangle, outlined and filled from its own colours.
package com.qmuiteam.qmui.widget.roundwidget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Button

/**
 * Button with fully rounded ends. The layout's background colour (if it set one) fills the shape
 * and the text colour outlines it.
 */
class QMUIRoundButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr) {

    private val shape = GradientDrawable()

    init {
        val fill = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
        shape.setColor(fill)
        shape.setStroke(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt(),
                currentTextColor)
        background = shape
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shape.cornerRadius = h / 2f
    }
}
