package cn.com.pelrara.publicinspectegova.app

import android.app.Application
import android.content.Context
import com.jess.arms.a.a.e
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher

/**
 * leakcanary 生命周期管理
 */
class LeakCanaryAppLifecycle : e {

    override fun b(application: Application) {

    }

    override fun a(application: Application) {
        if (LeakCanary.isInAnalyzerProcess(application)) {
            // LeakCanary 分析进程中不做初始化
            return
        }
        // 存入禁用的 RefWatcher
        com.jess.arms.utils.ArmsUtils.obtainAppComponentFromContext(application).extras().a(RefWatcher::class.java.name, RefWatcher.DISABLED)
        com.jess.arms.utils.ArmsUtils.obtainAppComponentFromContext(application).appManager().setHandleListener(GlobalHandleListener)
    }

    override fun a(base: Context) {

    }
}
