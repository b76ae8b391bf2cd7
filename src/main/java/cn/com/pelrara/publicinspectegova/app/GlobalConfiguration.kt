/*
 * Connects the app to the framework's configuration hooks, which the framework calls. applyOptions
 * fills the global builder with the base URL and the HTTP handler, error listener, image, Gson,
 * OkHttp and Retrofit configurators. Each inject method adds one listener to the list the
 * framework passes in. The class keeps no state of its own.
 */
package cn.com.pelrara.publicinspectegova.app

import android.app.Application
import android.content.Context
import android.support.v4.app.FragmentManager
import cn.com.pelrara.publicinspectegova.mvp.model.config.ServerConfig
import com.jess.arms.base.delegate.AppLifecycles
import com.jess.arms.di.module.GlobalConfigModule
import com.jess.arms.http.RequestInterceptor
import com.jess.arms.integration.ConfigModule
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * 框架全局配置信息
 */
class GlobalConfiguration : ConfigModule {
    override fun applyOptions(context: Context, builder: GlobalConfigModule.Builder) {
        // Registers ServerConfig's base URL under the domain key pelrara, separately from the
        // global domain that AppConfig.applyCity can switch later.
        RetrofitUrlManager.getInstance().putDomain("pelrara", ServerConfig.getBaseUrl())
        builder.apply {
            // Level.NONE turns off request and response logging.
            printHttpLogLevel(RequestInterceptor.Level.NONE)
            baseurl(ServerConfig.getBaseUrl())//域名
                    .globalHttpHandler(GlobalHttpHandlerImpl(context))
                    .responseErrorListener(ResponseErrorListenerImpl())//用来处理http响应错误监听
                    .imageLoaderStrategy(ImageLoaderConfigurator)
                    .gsonConfiguration(GsonConfigurator)
                    .okhttpConfiguration(OkHttpConfigurator)
                    .retrofitConfiguration(RetrofitConfigurator)
        }
    }

    override fun injectAppLifecycle(context: Context, lifecycles: MutableList<AppLifecycles>) {
        // 注入 Application 生命周期扩展
        lifecycles.add(LeakCanaryAppLifecycle())
    }


    override fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {
        // 注入 Activity 生命周期回调, 用于配置 Toolbar 和主题
        lifecycles.add(ToolbarActivityCallbacks())
    }


    override fun injectFragmentLifecycle(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {
        // 注入 Fragment 生命周期回调
        lifecycles.add(FragmentLifecycleLogger())
    }
}
