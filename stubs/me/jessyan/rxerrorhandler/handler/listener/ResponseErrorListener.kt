// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler, not served by any registry).
package me.jessyan.rxerrorhandler.handler.listener

import android.content.Context

/** The app's handling of stream errors. */
interface ResponseErrorListener {
    fun handleResponseError(context: Context, t: Throwable)
}
