// Stand-in for the MVPArms framework (not served by any registry): ActivityLifecycleable.
package com.jess.arms.c.b

import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.subjects.Subject

/** An activity whose lifecycle events the framework emits into [provideLifecycleSubject]. */
interface c_2 {
    fun provideLifecycleSubject(): Subject<ActivityEvent>
}
