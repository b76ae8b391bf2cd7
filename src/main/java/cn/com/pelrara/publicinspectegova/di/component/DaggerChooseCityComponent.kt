package cn.com.pelrara.publicinspectegova.di.component

import android.support.v7.widget.LinearLayoutManager
import cn.com.pelrara.publicinspectegova.di.module.ChooseCityModule
import cn.com.pelrara.publicinspectegova.mvp.model.ChooseCityModel
import cn.com.pelrara.publicinspectegova.mvp.presenter.ChooseCityPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.ChooseCityActivity
import com.jess.arms.di.component.AppComponent
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 选择城市界面-DI：由 AppComponent 创建 model 与 presenter，并提供权限请求与列表布局
 */
class DaggerChooseCityComponent private constructor(
        private val appComponent: AppComponent,
        private val module: ChooseCityModule
) {

    fun inject(activity: ChooseCityActivity) {
        val model = ChooseCityModel(appComponent.repositoryManager(), appComponent.gson(), appComponent.application())
        activity.presenter = ChooseCityPresenter(model, module.view,
                appComponent.rxErrorHandler(), appComponent.application(), appComponent.imageLoader(), appComponent.appManager())
        activity.rxPermissions = RxPermissions(activity)
        activity.mLayoutManager = LinearLayoutManager(activity)
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var module: ChooseCityModule? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun chooseCityModule(module: ChooseCityModule) = apply { this.module = module }

        fun build() = DaggerChooseCityComponent(checkNotNull(appComponent) { "appComponent must be set" },
                checkNotNull(module) { "chooseCityModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
