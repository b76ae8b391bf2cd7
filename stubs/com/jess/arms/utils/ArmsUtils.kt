// Stand-in for the MVPArms framework (not served by any registry): ArmsUtils.
package com.jess.arms.utils

import android.content.Context
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import com.jess.arms.base.BaseApplication
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.AppManager

object ArmsUtils {
    /** The AppComponent of the application [context] belongs to. */
    @JvmStatic
    fun obtainAppComponentFromContext(context: Context): AppComponent =
            (context.applicationContext as BaseApplication).appComponent

    /** Shows [message] to the user (a toast over the front activity). */
    @JvmStatic
    fun snackbarText(message: String) {
        AppManager.current?.onReceive(Message.obtain(null, AppManager.SHOW_MESSAGE, message))
    }

    /** Finishes every activity and ends the process. */
    @JvmStatic
    fun exitApp() {
        AppManager.current?.onReceive(Message.obtain(null, AppManager.APP_EXIT))
    }

    /** Gives [recyclerView] [layoutManager], the default item animator and a fixed size. */
    @JvmStatic
    fun configureRecyclerView(recyclerView: RecyclerView, layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()
    }
}
