// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler, not served by any registry).
package me.jessyan.rxerrorhandler.core

import android.content.Context
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

/** Hands the errors of Rx streams to the app's [listener]. */
class RxErrorHandler(private val context: Context, private val listener: ResponseErrorListener) {
    fun handleError(t: Throwable) {
        listener.handleResponseError(context, t)
    }
}
