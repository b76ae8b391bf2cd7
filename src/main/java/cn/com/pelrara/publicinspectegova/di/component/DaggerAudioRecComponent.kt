package cn.com.pelrara.publicinspectegova.di.component

import cn.com.pelrara.publicinspectegova.di.module.AudioRecModule
import cn.com.pelrara.publicinspectegova.mvp.model.AudioRecModel
import cn.com.pelrara.publicinspectegova.mvp.presenter.AudioRecPresenter
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.AudioRecActivity
import com.jess.arms.di.component.AppComponent
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 录音界面-DI：由 AppComponent 创建 model 与 presenter，并提供权限请求
 */
class DaggerAudioRecComponent private constructor(
        private val appComponent: AppComponent,
        private val module: AudioRecModule
) {

    fun inject(activity: AudioRecActivity) {
        val model = AudioRecModel(appComponent.repositoryManager(), appComponent.gson(), appComponent.application())
        activity.presenter = AudioRecPresenter(model, module.view,
                appComponent.rxErrorHandler(), appComponent.application(), appComponent.imageLoader(), appComponent.appManager())
        activity.rxPermissions = RxPermissions(activity)
    }

    class Builder {
        private var appComponent: AppComponent? = null
        private var module: AudioRecModule? = null

        fun appComponent(appComponent: AppComponent) = apply { this.appComponent = appComponent }

        fun audioRecModule(module: AudioRecModule) = apply { this.module = module }

        fun build() = DaggerAudioRecComponent(checkNotNull(appComponent) { "appComponent must be set" },
                checkNotNull(module) { "audioRecModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
