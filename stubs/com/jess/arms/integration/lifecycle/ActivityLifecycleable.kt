// Stand-in for the MVPArms framework (not served by any registry): ActivityLifecycleable.
package com.jess.arms.integration.lifecycle

import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.subjects.Subject

/** An activity whose lifecycle events the framework emits into [provideLifecycleSubject]. */
interface ActivityLifecycleable {
    fun provideLifecycleSubject(): Subject<ActivityEvent>
}
