// Stand-in for the MVPArms framework (not served by any registry): RxLifecycleUtils.
package com.jess.arms.d

import com.jess.arms.c.b.c_2
import com.jess.arms.mvp.IView
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent

/** Binds streams to a view's lifecycle. */
object g {
    /** Ends the stream when the activity behind [view] reaches DESTROY. */
    @JvmStatic
    fun <T> a(view: IView): LifecycleTransformer<T> {
        require(view is c_2) { "$view does not provide its lifecycle" }
        return RxLifecycle.bindUntilEvent(view.provideLifecycleSubject(), ActivityEvent.DESTROY)
    }
}
