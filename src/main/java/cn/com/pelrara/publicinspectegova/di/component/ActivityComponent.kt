package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspectegova.di.module.ActivityModule
import cn.com.pelrara.publicinspectegova.mvp.model.FileMusicPickerModel
import cn.com.pelrara.publicinspectegova.mvp.presenter.FileMusicPickerPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.FileMusicPickerActivity
import com.jess.arms.di.component.AppComponent

/**
 * 音乐文件选择界面-DI：由 AppComponent 创建 model 与 presenter
 */
class ActivityComponent private constructor(
        private val appComponent: AppComponent,
        private val module: ActivityModule
) : FileMusicPickerInjector {

    override fun inject(activity: FileMusicPickerActivity) {
        val model = FileMusicPickerModel(appComponent.repositoryManager(), appComponent.gson(), appComponent.application())
        activity.presenter = FileMusicPickerPresenter(model, module.view,
                appComponent.rxErrorHandler(), appComponent.application(), appComponent.imageLoader(), appComponent.appManager())
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var module: ActivityModule? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun activityModule(module: ActivityModule) = apply { this.module = module }

        fun build() = ActivityComponent(checkNotNull(appComponent) { "appComponent must be set" },
                checkNotNull(module) { "activityModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
