// Stand-in for the MVPArms framework (not served by any registry): GlobalHttpHandler.
package com.jess.arms.http

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** Sees every request before it is sent and every response before Retrofit reads it. */
interface GlobalHttpHandler {
    fun onHttpRequestBefore(chain: Interceptor.Chain, request: Request): Request

    fun onHttpResultResponse(chain: Interceptor.Chain, response: Response): Response
}
