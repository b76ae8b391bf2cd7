// Stand-in for ProgressManager (me.jessyan.progressmanager, not served by any registry).
package me.jessyan.progressmanager

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * ProgressManager. Nothing in the app listens for upload/download progress, so its network
 * interceptor passes every call through unchanged.
 */
class ProgressManager private constructor() {
    private val interceptor = Interceptor { chain -> chain.proceed(chain.request()) }

    /** Adds the progress interceptor to [builder]. */
    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addNetworkInterceptor(interceptor)

    companion object {
        private val instance = ProgressManager()

        /** The shared ProgressManager. */
        @JvmStatic
        fun getInstance(): ProgressManager = instance
    }
}
