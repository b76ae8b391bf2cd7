// Stand-in for the MVPArms framework (not served by any registry): ConfigModule.
package com.jess.arms.integration

import android.app.Application
import android.content.Context
import android.support.v4.app.FragmentManager
import com.jess.arms.base.delegate.AppLifecycles
import com.jess.arms.di.module.GlobalConfigModule

/** App configuration named in the manifest; the application base class calls each of these once. */
interface ConfigModule {
    /** Fills in the global configuration. */
    fun applyOptions(context: Context, builder: GlobalConfigModule.Builder)

    /** Adds application lifecycle hooks. */
    fun injectAppLifecycle(context: Context, lifecycles: MutableList<AppLifecycles>)

    fun injectActivityLifecycle(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>)

    fun injectFragmentLifecycle(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>)
}
