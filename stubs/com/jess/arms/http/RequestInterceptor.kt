// Stand-in for the MVPArms framework (not served by any registry): RequestInterceptor.
package com.jess.arms.http

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/** Passes each call through [handler] and logs requests and/or responses as [level] says. */
class RequestInterceptor(private val handler: GlobalHttpHandler?, private val level: Level) : Interceptor {

    enum class Level { NONE, REQUEST, RESPONSE, ALL }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = handler?.onHttpRequestBefore(chain, chain.request()) ?: chain.request()
        if (level == Level.REQUEST || level == Level.ALL) Log.d(TAG, "--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        if (level == Level.RESPONSE || level == Level.ALL) Log.d(TAG, "<-- ${response.code()} ${response.request().url()}")
        return handler?.onHttpResultResponse(chain, response) ?: response
    }

    private companion object {
        const val TAG = "RequestInterceptor"
    }
}
