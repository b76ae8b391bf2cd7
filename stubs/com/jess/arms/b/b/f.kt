// Stand-in for the MVPArms framework (not served by any registry): the client configuration hooks.
package com.jess.arms.b.b

import android.content.Context
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/** Hooks that let the app adjust the framework's Gson, OkHttp and Retrofit builders. */
object f {
    /** OkHttp configuration. */
    interface a_2 {
        fun a(context: Context, builder: OkHttpClient.Builder)
    }

    interface GsonConfiguration {
        fun configGson(context: Context, builder: GsonBuilder)
    }

    interface RetrofitConfiguration {
        fun configRetrofit(context: Context, builder: Retrofit.Builder)
    }
}
