// Stand-in for the MVPArms framework (not served by any registry): ClientModule's configuration hooks.
package com.jess.arms.di.module

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/** Hooks that let the app adjust the framework's OkHttp and Retrofit builders. */
object ClientModule {
    interface OkhttpConfiguration {
        fun configOkhttp(context: Context, builder: OkHttpClient.Builder)
    }

    interface RetrofitConfiguration {
        fun configRetrofit(context: Context, builder: Retrofit.Builder)
    }
}
