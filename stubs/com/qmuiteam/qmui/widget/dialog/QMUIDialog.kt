// Stand-in for QMUI's QMUIDialog (QMUI Android is not served by any registry): a plain
// android.app.Dialog whose views are built in code. MessageDialogBuilder gives a title, a message
// and one button per action (in the order added); MenuDialogBuilder gives a list of items to pick.
package com.qmuiteam.qmui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.support.annotation.StringRes
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A dialog window with no framework title; the builders below put their own views in it.
 */
open class QMUIDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Message dialog: a bold title, the message and a right-aligned row of action buttons.
     * Clicking a button calls its listener with this dialog and the action's index; the dialog is
     * only dismissed if the listener does so.
     */
    class MessageDialogBuilder(private val context: Context) {
        private var title: CharSequence? = null
        private var message: CharSequence? = null
        private val actions = ArrayList<QMUIDialogAction>()

        fun setTitle(@StringRes titleRes: Int) = setTitle(context.getString(titleRes))

        fun setTitle(title: String?): MessageDialogBuilder {
            this.title = title
            return this
        }

        fun setMessage(message: CharSequence?): MessageDialogBuilder {
            this.message = message
            return this
        }

        fun addAction(@StringRes textRes: Int, listener: QMUIDialogAction.ActionListener?) =
                addAction(context.getString(textRes), listener)

        fun addAction(text: String, listener: QMUIDialogAction.ActionListener?): MessageDialogBuilder {
            actions.add(QMUIDialogAction(text, listener))
            return this
        }

        /** Builds the dialog, shows it and returns it. */
        fun show(): QMUIDialog {
            val dialog = QMUIDialog(context)
            val padding = dp(context, 20)
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.setPadding(padding, padding, padding, dp(context, 8))
            if (!title.isNullOrEmpty()) {
                val titleView = TextView(context)
                titleView.text = title
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                titleView.setTypeface(titleView.typeface, Typeface.BOLD)
                titleView.setPadding(0, 0, 0, dp(context, 12))
                root.addView(titleView)
            }
            if (!message.isNullOrEmpty()) {
                val messageView = TextView(context)
                messageView.text = message
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                root.addView(messageView)
            }
            val actionBar = LinearLayout(context)
            actionBar.orientation = LinearLayout.HORIZONTAL
            actionBar.gravity = Gravity.END
            actionBar.setPadding(0, dp(context, 12), 0, 0)
            for ((index, action) in actions.withIndex()) {
                val button = Button(context)
                button.text = action.text
                button.setOnClickListener { action.listener?.onClick(dialog, index) }
                actionBar.addView(button)
            }
            root.addView(actionBar)
            dialog.setContentView(root)
            dialog.show()
            return dialog
        }
    }

    /**
     * Menu dialog: one clickable row per item; a click calls the listener with the dialog and the
     * item's index.
     */
    class MenuDialogBuilder(private val context: Context) {
        private val items = ArrayList<CharSequence?>()
        private var listener: DialogInterface.OnClickListener? = null

        fun addItems(items: Array<out CharSequence?>, listener: DialogInterface.OnClickListener?): MenuDialogBuilder {
            this.items.addAll(items)
            this.listener = listener
            return this
        }

        /** Builds the dialog, shows it and returns it. */
        fun show(): QMUIDialog {
            val dialog = QMUIDialog(context)
            val list = LinearLayout(context)
            list.orientation = LinearLayout.VERTICAL
            for ((index, item) in items.withIndex()) {
                val row = TextView(context)
                row.text = item
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                row.gravity = Gravity.CENTER_VERTICAL
                row.minHeight = dp(context, 48)
                row.setPadding(dp(context, 24), 0, dp(context, 24), 0)
                row.setOnClickListener { listener?.onClick(dialog, index) }
                list.addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            val scroll = ScrollView(context)
            scroll.addView(list)
            dialog.setContentView(scroll)
            dialog.show()
            return dialog
        }
    }
}

internal fun dp(context: Context, value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()
