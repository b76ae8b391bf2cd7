package cn.com.pelrara.publicinspectegova.app

import android.content.Context
import com.jess.arms.di.module.ClientModule
import retrofit2.Retrofit

/**
 * retrofit 配置：框架已设置 baseUrl、OkHttp、Gson 与 RxJava2，这里不再追加
 */
internal object RetrofitConfigurator : ClientModule.RetrofitConfiguration {
    override fun configRetrofit(context: Context, builder: Retrofit.Builder) {
    }
}
