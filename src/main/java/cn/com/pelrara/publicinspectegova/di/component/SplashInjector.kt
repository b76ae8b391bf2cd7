/*
 * Lets a dependency injection component supply SplashActivity's dependencies.
 */
package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspectegova.mvp.ui.activity.SplashActivity

/**
 * splash界面-DI注入
 */
interface SplashInjector {
    fun inject(activity: SplashActivity)

}
