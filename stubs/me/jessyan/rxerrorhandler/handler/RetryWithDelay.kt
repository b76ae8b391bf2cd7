// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler, not served by any registry).
package me.jessyan.rxerrorhandler.handler

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/**
 * For retryWhen: resubscribes up to [maxRetries] times, [retryDelaySecond] seconds after each
 * error, then lets the error through.
 */
class RetryWithDelay(private val maxRetries: Int, private val retryDelaySecond: Int) :
        Function<Observable<Throwable>, ObservableSource<*>> {

    private var retryCount = 0

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> = errors.flatMap { t ->
        if (++retryCount <= maxRetries) Observable.timer(retryDelaySecond.toLong(), TimeUnit.SECONDS)
        else Observable.error<Any>(t)
    }
}
