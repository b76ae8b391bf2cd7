// Stand-in for the MVPArms framework (not served by any registry): RxLifecycleUtils.
package com.jess.arms.utils

import com.jess.arms.integration.lifecycle.ActivityLifecycleable
import com.jess.arms.mvp.IView
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent

/** Binds streams to a view's lifecycle. */
object RxLifecycleUtils {
    /** Ends the stream when the activity behind [view] reaches DESTROY. */
    @JvmStatic
    fun <T> bindToLifecycle(view: IView): LifecycleTransformer<T> {
        require(view is ActivityLifecycleable) { "$view does not provide its lifecycle" }
        return RxLifecycle.bindUntilEvent(view.provideLifecycleSubject(), ActivityEvent.DESTROY)
    }
}
