// Stand-in for the MVPArms framework (not served by any registry): GlobalConfigModule.
package com.jess.arms.di.module

import com.jess.arms.http.GlobalHttpHandler
import com.jess.arms.http.RequestInterceptor
import com.jess.arms.http.imageloader.BaseImageLoaderStrategy
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

/** Global configuration the ConfigModules fill in; the AppComponent is built from it. */
class GlobalConfigModule {
    /** Builder handed to each ConfigModule; every setter returns the builder. */
    class Builder {
        internal var printLevel = RequestInterceptor.Level.NONE
        internal var baseUrl: String? = null
        internal var httpHandler: GlobalHttpHandler? = null
        internal var responseErrorListener: ResponseErrorListener? = null
        internal var imageLoaderStrategy: BaseImageLoaderStrategy<*>? = null
        internal var gsonConfiguration: AppModule.GsonConfiguration? = null
        internal var okHttpConfiguration: ClientModule.OkhttpConfiguration? = null
        internal var retrofitConfiguration: ClientModule.RetrofitConfiguration? = null

        fun printHttpLogLevel(level: RequestInterceptor.Level) = apply { printLevel = level }

        /** Retrofit's base URL. */
        fun baseurl(baseUrl: String) = apply { this.baseUrl = baseUrl }

        fun globalHttpHandler(handler: GlobalHttpHandler) = apply { httpHandler = handler }

        fun responseErrorListener(listener: ResponseErrorListener) = apply { responseErrorListener = listener }

        fun imageLoaderStrategy(strategy: BaseImageLoaderStrategy<*>) = apply { imageLoaderStrategy = strategy }

        fun gsonConfiguration(configuration: AppModule.GsonConfiguration) = apply { gsonConfiguration = configuration }

        fun okhttpConfiguration(configuration: ClientModule.OkhttpConfiguration) = apply { okHttpConfiguration = configuration }

        fun retrofitConfiguration(configuration: ClientModule.RetrofitConfiguration) = apply { retrofitConfiguration = configuration }
    }
}
