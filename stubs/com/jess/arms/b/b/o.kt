// Stand-in for the MVPArms framework (not served by any registry): GlobalConfigModule.
package com.jess.arms.b.b

import com.jess.arms.http.GlobalHttpHandler
import com.jess.arms.http.RequestInterceptor
import com.jess.arms.http.imageloader.BaseImageLoaderStrategy
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

/** Global configuration the ConfigModules fill in; the AppComponent is built from it. */
class o {
    /** Builder handed to each ConfigModule; every setter returns the builder. */
    class a_2 {
        internal var printLevel = RequestInterceptor.Level.NONE
        internal var baseUrl: String? = null
        internal var httpHandler: GlobalHttpHandler? = null
        internal var responseErrorListener: ResponseErrorListener? = null
        internal var imageLoaderStrategy: BaseImageLoaderStrategy<*>? = null
        internal var gsonConfiguration: f.GsonConfiguration? = null
        internal var okHttpConfiguration: f.a_2? = null
        internal var retrofitConfiguration: f.RetrofitConfiguration? = null

        fun a(level: RequestInterceptor.Level) = apply { printLevel = level }

        /** Retrofit's base URL. */
        fun a(baseUrl: String) = apply { this.baseUrl = baseUrl }

        fun a(handler: GlobalHttpHandler) = apply { httpHandler = handler }

        fun a(listener: ResponseErrorListener) = apply { responseErrorListener = listener }

        fun a(strategy: BaseImageLoaderStrategy<*>) = apply { imageLoaderStrategy = strategy }

        fun a(configuration: f.GsonConfiguration) = apply { gsonConfiguration = configuration }

        fun a(configuration: f.a_2) = apply { okHttpConfiguration = configuration }

        fun a(configuration: f.RetrofitConfiguration) = apply { retrofitConfiguration = configuration }
    }
}
