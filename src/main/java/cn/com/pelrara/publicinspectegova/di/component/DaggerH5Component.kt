package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspectegova.di.module.H5WebViewModule
import cn.com.pelrara.publicinspectegova.mvp.model.H5WebViewModel
import cn.com.pelrara.publicinspectegova.mvp.presenter.H5WebViewPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity
import com.jess.arms.di.component.AppComponent
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * WebView h5界面-DI：由 AppComponent 创建 model 与 presenter，并提供权限请求
 */
class DaggerH5Component private constructor(
        private val appComponent: AppComponent,
        private val module: H5WebViewModule
) : H5WebViewInjector {

    override fun inject(activity: H5WebViewActivity) {
        val model = H5WebViewModel(appComponent.repositoryManager(), appComponent.gson(), appComponent.application())
        activity.presenter = H5WebViewPresenter(model, module.view,
                appComponent.rxErrorHandler(), appComponent.application(), appComponent.imageLoader(), appComponent.appManager())
        activity.rxPermissions = RxPermissions(activity)
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var module: H5WebViewModule? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun h5WebViewModule(module: H5WebViewModule) = apply { this.module = module }

        fun build() = DaggerH5Component(checkNotNull(appComponent) { "appComponent must be set" },
                checkNotNull(module) { "h5WebViewModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
