// Stand-in for QMUI's dialog action (QMUI Android is not served by any registry): one button of a
// QMUIDialog, written from what the app calls.
package com.qmuiteam.qmui.widget.dialog

/**
 * One action of a [QMUIDialog]: the button text and what a click does. The listener is called with
 * the dialog and the action's index (the order in which actions were added).
 */
class QMUIDialogAction(val text: CharSequence, val listener: ActionListener?) {

    /** Called when the action's button is clicked. */
    fun interface ActionListener {
        fun onClick(dialog: QMUIDialog, index: Int)
    }
}
