package cn.com.pelrara.publicinspectegova.app

import android.content.Context
import c.a.a_2
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

/**
 * http 响应错误监听：记录错误
 */
class ResponseErrorListenerImpl : ResponseErrorListener {
    override fun handleResponseError(context: Context, t: Throwable) {
        a_2.d("请求错误: $t")
    }
}
