/*
 * Application lifecycle hook that works only in the main process. There it stores a disabled
 * RefWatcher in the app component's extras and installs GlobalHandleListener on the app manager.
 * The terminate and attach callbacks do nothing.
 */
package cn.com.pelrara.publicinspectegova.app

import android.app.Application
import android.content.Context
import com.jess.arms.base.delegate.AppLifecycles
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher

/**
 * leakcanary 生命周期管理
 */
class LeakCanaryAppLifecycle : AppLifecycles {

    override fun onTerminate(application: Application) {

    }

    override fun onCreate(application: Application) {
        if (LeakCanary.isInAnalyzerProcess(application)) {
            // LeakCanary 分析进程中不做初始化
            return
        }
        // 存入禁用的 RefWatcher
        com.jess.arms.utils.ArmsUtils.obtainAppComponentFromContext(application).extras().put(RefWatcher::class.java.name, RefWatcher.DISABLED)
        // Also skipped in the analyzer process, because the early return comes before both calls.
        com.jess.arms.utils.ArmsUtils.obtainAppComponentFromContext(application).appManager().setHandleListener(GlobalHandleListener)
    }

    override fun attachBaseContext(base: Context) {

    }
}
