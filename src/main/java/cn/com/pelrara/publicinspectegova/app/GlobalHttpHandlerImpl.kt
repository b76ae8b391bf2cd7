package cn.com.pelrara.publicinspectegova.app

import android.content.Context
import com.jess.arms.http.GlobalHttpHandler
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 全局 http 请求/响应处理：本应用不改动请求和响应，原样放行
 */
class GlobalHttpHandlerImpl(private val context: Context) : GlobalHttpHandler {

    override fun onHttpRequestBefore(chain: Interceptor.Chain, request: Request): Request = request

    override fun onHttpResultResponse(chain: Interceptor.Chain, response: Response): Response = response
}
