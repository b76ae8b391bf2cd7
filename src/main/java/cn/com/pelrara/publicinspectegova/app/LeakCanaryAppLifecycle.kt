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
        com.jess.arms.d.a_2.a(application).i().a(RefWatcher::class.java.name, RefWatcher.DISABLED)
        com.jess.arms.d.a_2.a(application).b().a(GlobalHandleListener)
    }

    override fun a(base: Context) {

    }
}
