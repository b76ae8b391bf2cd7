// Stand-in for the MVPArms framework (not served by any registry): IActivity.
package com.jess.arms.base.delegate

import android.os.Bundle
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.cache.Cache

/** What the framework's activity lifecycle asks of an activity. */
interface IActivity {
    /** The activity's cache (from the AppComponent's cache factory). */
    fun provideCache(): Cache<String, Any>

    /** Called inside super.onCreate(), before the activity's own onCreate body runs. */
    fun setupActivityComponent(appComponent: AppComponent)

    /** True to register the activity with EventBus while it lives. */
    fun useEventBus(): Boolean

    /** The layout to set, or 0 for none. */
    fun getLayoutId(savedInstanceState: Bundle?): Int

    fun initData(savedInstanceState: Bundle?)

    /** True to register the configured fragment lifecycle callbacks on this activity. */
    fun useFragment(): Boolean
}
