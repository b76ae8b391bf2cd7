// Stand-in for QMUI's QMUITipDialog (QMUI Android is not served by any registry): a small dark
// rounded box in the middle of the screen, built in code, holding a tip (Builder) or a layout of
// the caller's (CustomBuilder).
package com.qmuiteam.qmui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.support.annotation.LayoutRes
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A tip dialog. Views put in it by the builders can be found with [findViewById] once created.
 */
class QMUITipDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }

    /** Puts [content] in the dark rounded box and makes the box the dialog's content. */
    internal fun setBoxContent(content: View) {
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER
        val padding = dp(context, 20)
        box.setPadding(padding, padding, padding, padding)
        box.minimumWidth = dp(context, 120)
        val background = GradientDrawable()
        background.setColor(0xE6000000.toInt())
        background.cornerRadius = dp(context, 12).toFloat()
        box.background = background
        box.addView(content)
        setContentView(box)
    }

    /**
     * Tip with an icon and a word. Icon type 1 is the loading spinner; other types show no icon.
     */
    class Builder(private val context: Context) {
        private var iconType = 0
        private var tipWord: CharSequence? = null

        fun setIconType(iconType: Int): Builder {
            this.iconType = iconType
            return this
        }

        fun setTipWord(tipWord: CharSequence?): Builder {
            this.tipWord = tipWord
            return this
        }

        fun create(): QMUITipDialog {
            val dialog = QMUITipDialog(context)
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            content.gravity = Gravity.CENTER_HORIZONTAL
            if (iconType == 1) {
                content.addView(ProgressBar(context))
            }
            if (!tipWord.isNullOrEmpty()) {
                val tip = TextView(context)
                tip.text = tipWord
                tip.setTextColor(Color.WHITE)
                tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tip.gravity = Gravity.CENTER
                tip.setPadding(0, if (iconType == 1) dp(context, 12) else 0, 0, 0)
                content.addView(tip)
            }
            dialog.setBoxContent(content)
            return dialog
        }
    }

    /** Tip whose content is inflated from the caller's layout. */
    class CustomBuilder(private val context: Context) {
        @LayoutRes
        private var contentLayoutId = 0

        fun setContent(@LayoutRes layoutId: Int): CustomBuilder {
            contentLayoutId = layoutId
            return this
        }

        fun create(): QMUITipDialog {
            val dialog = QMUITipDialog(context)
            val box = LinearLayout(context)
            dialog.setBoxContent(LayoutInflater.from(context).inflate(contentLayoutId, box, false))
            return dialog
        }
    }
}
