package cn.com.pelrara.publicinspectegova.app

import android.content.Context
import timber.log.Timber
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

/**
 * http 响应错误监听：记录错误
 */
class ResponseErrorListenerImpl : ResponseErrorListener {
    override fun handleResponseError(context: Context, t: Throwable) {
        Timber.e("请求错误: $t")
    }
}
