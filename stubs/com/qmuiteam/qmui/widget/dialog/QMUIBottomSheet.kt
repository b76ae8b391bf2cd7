// Stand-in for QMUI's QMUIBottomSheet (QMUI Android is not served by any registry): a dialog at the
// bottom of the screen, built in code, holding a grid of icon + text items in two lines and a
// button under them.
package com.qmuiteam.qmui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.DrawableRes
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A sheet that slides up from the bottom and fills the screen's width.
 */
class QMUIBottomSheet(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Grid sheet: items added to [FIRST_LINE] or [SECOND_LINE] show as an icon over a text. Each
     * item's view carries the item's tag ([View.getTag]); a click hands the sheet and that view to
     * the item click listener. The button under the grid calls its click listener, or dismisses
     * the sheet when none is set.
     */
    class BottomGridSheetBuilder(private val context: Context) {
        private val lines = arrayOf(ArrayList<Item>(), ArrayList<Item>())
        private var itemClickListener: OnSheetItemClickListener? = null
        private var buttonText: CharSequence? = null
        private var buttonClickListener: View.OnClickListener? = null

        private class Item(@DrawableRes val imageRes: Int, val text: CharSequence, val tag: Any?)

        fun addItem(@DrawableRes imageRes: Int, text: CharSequence, tag: Any?, line: Int): BottomGridSheetBuilder {
            lines[if (line == SECOND_LINE) 1 else 0].add(Item(imageRes, text, tag))
            return this
        }

        fun setOnSheetItemClickListener(listener: OnSheetItemClickListener?): BottomGridSheetBuilder {
            itemClickListener = listener
            return this
        }

        fun setButtonText(text: CharSequence?): BottomGridSheetBuilder {
            buttonText = text
            return this
        }

        fun setButtonClickListener(listener: View.OnClickListener?): BottomGridSheetBuilder {
            buttonClickListener = listener
            return this
        }

        fun build(): QMUIBottomSheet {
            val sheet = QMUIBottomSheet(context)
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.setPadding(0, dp(context, 12), 0, 0)
            for (line in lines) {
                if (line.isEmpty()) continue
                val row = LinearLayout(context)
                row.orientation = LinearLayout.HORIZONTAL
                for (item in line) {
                    row.addView(itemView(sheet, item), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                }
                root.addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            if (!buttonText.isNullOrEmpty()) {
                val button = Button(context)
                button.text = buttonText
                button.setOnClickListener { v ->
                    val listener = buttonClickListener
                    if (listener != null) listener.onClick(v) else sheet.dismiss()
                }
                root.addView(button, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            sheet.setContentView(root)
            return sheet
        }

        private fun itemView(sheet: QMUIBottomSheet, item: Item): View {
            val view = LinearLayout(context)
            view.orientation = LinearLayout.VERTICAL
            view.gravity = Gravity.CENTER_HORIZONTAL
            view.setPadding(0, dp(context, 8), 0, dp(context, 8))
            view.tag = item.tag
            val icon = ImageView(context)
            icon.setImageResource(item.imageRes)
            view.addView(icon, LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)))
            val text = TextView(context)
            text.text = item.text
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            text.gravity = Gravity.CENTER
            view.addView(text)
            view.setOnClickListener { v -> itemClickListener?.onClick(sheet, v) }
            return view
        }

        /** Called with the sheet and the clicked item's view. */
        fun interface OnSheetItemClickListener {
            fun onClick(dialog: QMUIBottomSheet, itemView: View)
        }

        companion object {
            const val FIRST_LINE = 0
            const val SECOND_LINE = 1
        }
    }
}
