// Stand-in for the MVPArms framework (not served by any registry): AppComponent.
package com.jess.arms.di.component

import android.app.Application
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jess.arms.di.module.GlobalConfigModule
import com.jess.arms.http.RequestInterceptor
import com.jess.arms.http.imageloader.ImageLoader
import com.jess.arms.integration.AppManager
import com.jess.arms.integration.IRepositoryManager
import com.jess.arms.integration.RepositoryManager
import com.jess.arms.integration.cache.Cache
import com.jess.arms.integration.cache.CacheType
import com.jess.arms.integration.cache.LruCache
import me.jessyan.rxerrorhandler.core.RxErrorHandler
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The app-wide objects, built from the global configuration [config]. */
class AppComponent(private val app: Application, private val config: GlobalConfigModule.Builder) {

    private val manager = AppManager(app)
    private val extras = LruCache<String, Any>(CacheType.EXTRAS.maxSize)
    /**
     * Without a ResponseErrorListener set, the first call to rxErrorHandler() throws an
     * IllegalStateException in this stub, whereas MVPArms falls back to
     * ResponseErrorListener.EMPTY.
     */
    private val errorHandler by lazy {
        RxErrorHandler(app, checkNotNull(config.responseErrorListener) { "no ResponseErrorListener set" })
    }
    private val loader by lazy { ImageLoader(config.imageLoaderStrategy) }
    private val gson: Gson by lazy {
        GsonBuilder().also { config.gsonConfiguration?.configGson(app, it) }.create()
    }
    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder().addInterceptor(RequestInterceptor(config.httpHandler, config.printLevel))
        config.okHttpConfiguration?.configOkhttp(app, builder)
        builder.build()
    }
    private val retrofit: Retrofit by lazy {
        val builder = Retrofit.Builder()
                .baseUrl(checkNotNull(config.baseUrl) { "no base URL set" })
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
        config.retrofitConfiguration?.configRetrofit(app, builder)
        builder.build()
    }
    private val repository = RepositoryManager { retrofit }

    fun application(): Application = app

    fun appManager(): AppManager = manager

    fun repositoryManager(): IRepositoryManager = repository

    fun rxErrorHandler(): RxErrorHandler = errorHandler

    fun imageLoader(): ImageLoader = loader

    fun okHttpClient(): OkHttpClient = client

    fun gson(): Gson = gson

    /** App-wide cache for objects shared between parts of the app. */
    fun extras(): Cache<String, Any> = extras

    fun cacheFactory(): Cache.Factory = Cache.Factory { type -> LruCache(type.maxSize) }
}
