/*
 * Lets a dependency injection component supply H5WebViewActivity's dependencies.
 */
package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity

/**
 * WebView h5界面-DI注入
 */
interface H5WebViewInjector {
    fun inject(activity: H5WebViewActivity)

}
