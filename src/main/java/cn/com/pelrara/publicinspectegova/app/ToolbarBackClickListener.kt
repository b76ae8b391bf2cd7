package cn.com.pelrara.publicinspectegova.app

import android.app.Activity
import android.view.View

/**
 * Toolbar 返回键：等同按下返回
 */
class ToolbarBackClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
