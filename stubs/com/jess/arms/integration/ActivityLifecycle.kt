// Stand-in for the MVPArms framework (not served by any registry): the framework's activity lifecycle.
package com.jess.arms.integration

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import com.jess.arms.base.delegate.IActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.lifecycle.ActivityLifecycleable
import com.trello.rxlifecycle2.android.ActivityEvent
import org.simple.eventbus.EventBus

/**
 * Keeps the AppManager's activity list and front activity, emits each activity's lifecycle events
 * into its lifecycle subject, and for IActivity: calls setupActivityComponent (inside
 * super.onCreate(), so before the activity's own onCreate body) and registers it with EventBus
 * while it lives when it asks to. Adds [fragmentCallbacks] to every FragmentActivity that uses
 * fragments.
 */
class ActivityLifecycle(
        private val appComponent: AppComponent,
        private val fragmentCallbacks: List<FragmentManager.FragmentLifecycleCallbacks>
) : Application.ActivityLifecycleCallbacks {

    private val appManager get() = appComponent.appManager()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        appManager.addActivity(activity)
        emit(activity, ActivityEvent.CREATE)
        if (activity is IActivity) {
            if (activity.useEventBus()) EventBus.getDefault().register(activity)
            activity.setupActivityComponent(appComponent)
        }
        if (activity is FragmentActivity && (activity !is IActivity || activity.useFragment())) {
            fragmentCallbacks.forEach { activity.supportFragmentManager.registerFragmentLifecycleCallbacks(it, true) }
        }
    }

    override fun onActivityStarted(activity: Activity) = emit(activity, ActivityEvent.START)

    override fun onActivityResumed(activity: Activity) {
        appManager.currentActivity = activity
        emit(activity, ActivityEvent.RESUME)
    }

    override fun onActivityPaused(activity: Activity) = emit(activity, ActivityEvent.PAUSE)

    override fun onActivityStopped(activity: Activity) {
        if (appManager.currentActivity === activity) appManager.currentActivity = null
        emit(activity, ActivityEvent.STOP)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        appManager.removeActivity(activity)
        emit(activity, ActivityEvent.DESTROY)
        if (activity is IActivity && activity.useEventBus()) EventBus.getDefault().unregister(activity)
    }

    private fun emit(activity: Activity, event: ActivityEvent) {
        (activity as? ActivityLifecycleable)?.provideLifecycleSubject()?.onNext(event)
    }
}
