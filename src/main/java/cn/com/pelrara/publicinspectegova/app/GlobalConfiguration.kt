package cn.com.pelrara.publicinspectegova.app

import android.app.Application
import android.content.Context
import android.support.v4.app.FragmentManager
import cn.com.pelrara.publicinspectegova.mvp.model.config.ServerConfig
import com.jess.arms.b.b.o
import com.jess.arms.http.RequestInterceptor
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * 框架全局配置信息
 */
class GlobalConfiguration : com.jess.arms.c.e {
    override fun a(context: Context, builder: o.a_2) {
        RetrofitUrlManager.getInstance().putDomain("pelrara", ServerConfig.getBaseUrl())
        builder.apply {
            a(RequestInterceptor.Level.NONE)
            a(ServerConfig.getBaseUrl())//域名
                    .a(GlobalHttpHandlerImpl(context))
                    .a(ResponseErrorListenerImpl())//用来处理http响应错误监听
                    .a(ImageLoaderConfigurator)
                    .a(GsonConfigurator)
                    .a(OkHttpConfigurator)
                    .a(RetrofitConfigurator)
        }
    }

    override fun a(context: Context, lifecycles: MutableList<com.jess.arms.a.a.e>) {
        // 注入 Application 生命周期扩展
        lifecycles.add(LeakCanaryAppLifecycle())
    }


    override fun b(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>) {
        // 注入 Activity 生命周期回调, 用于配置 Toolbar 和主题
        lifecycles.add(ToolbarActivityCallbacks())
    }


    override fun c(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {
        // 注入 Fragment 生命周期回调
        lifecycles.add(FragmentLifecycleLogger())
    }
}
