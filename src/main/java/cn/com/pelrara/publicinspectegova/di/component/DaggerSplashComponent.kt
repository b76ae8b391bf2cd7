package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspectegova.di.module.SplashHelper
import cn.com.pelrara.publicinspectegova.mvp.model.SplashModel
import cn.com.pelrara.publicinspectegova.mvp.presenter.SplashPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.SplashActivity
import com.jess.arms.di.component.AppComponent

/**
 * splash界面-DI：由 AppComponent 创建 model 与 presenter
 */
class DaggerSplashComponent private constructor(
        private val appComponent: AppComponent,
        private val splashHelper: SplashHelper
) : SplashInjector {

    override fun inject(activity: SplashActivity) {
        val model = SplashModel(appComponent.repositoryManager(), appComponent.gson(), appComponent.application())
        activity.presenter = SplashPresenter(splashHelper.asDataSource(model), splashHelper.view,
                appComponent.rxErrorHandler(), appComponent.application(), appComponent.imageLoader(), appComponent.appManager())
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var splashHelper: SplashHelper? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun splashHelper(splashHelper: SplashHelper) = apply { this.splashHelper = splashHelper }

        fun build() = DaggerSplashComponent(checkNotNull(appComponent) { "appComponent must be set" },
                checkNotNull(splashHelper) { "splashHelper must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
