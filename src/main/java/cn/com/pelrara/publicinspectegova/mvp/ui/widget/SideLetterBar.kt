package cn.com.pelrara.publicinspectegova.mvp.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 城市列表右侧的字母索引条：自上而下是"当前"和 A-Z；按住时在 overlay 中显示所按字母并回调，松开后隐藏 overlay
 */
class SideLetterBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnLetterChangedListener {
        fun onLetterChanged(letter: String)
    }

    private val letters = arrayOf("当前") + ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }
    private var overlay: TextView? = null
    private var listener: OnLetterChangedListener? = null
    private var touchedIndex = -1

    fun setOverlay(overlay: TextView) {
        this.overlay = overlay
    }

    fun setOnLetterChangedListener(listener: OnLetterChangedListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = height.toFloat() / letters.size
        val baselineOffset = (itemHeight - paint.descent() - paint.ascent()) / 2
        for ((index, letter) in letters.withIndex()) {
            canvas.drawText(letter, width / 2f, itemHeight * index + baselineOffset, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (height > 0) {
                    val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                    if (index != touchedIndex) {
                        touchedIndex = index
                        overlay?.text = letters[index]
                        overlay?.visibility = View.VISIBLE
                        listener?.onLetterChanged(letters[index])
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchedIndex = -1
                overlay?.visibility = View.GONE
            }
        }
        return true
    }
}
