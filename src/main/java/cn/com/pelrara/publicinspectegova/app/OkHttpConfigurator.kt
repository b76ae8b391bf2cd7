/*
 * Adjusts the shared OkHttp builder: it sets a ten-second write timeout, then hooks
 * ProgressManager and RetrofitUrlManager into the same builder for progress reporting and run-time
 * host switching.
 */
package cn.com.pelrara.publicinspectegova.app

import android.content.Context
import com.jess.arms.di.module.ClientModule
import me.jessyan.progressmanager.ProgressManager
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * okhttp 配置
 */
internal object OkHttpConfigurator : ClientModule.OkhttpConfiguration {
    override fun configOkhttp(context: Context, builder: OkHttpClient.Builder) {
        // Only the write timeout is changed; connect and read timeouts keep OkHttp's defaults.
        builder.writeTimeout(10, TimeUnit.SECONDS)
        ProgressManager.getInstance().with(builder)
        RetrofitUrlManager.getInstance().with(builder)
    }
}
