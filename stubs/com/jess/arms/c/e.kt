// Stand-in for the MVPArms framework (not served by any registry): ConfigModule.
package com.jess.arms.c

import android.app.Application
import android.content.Context
import android.support.v4.app.FragmentManager
import com.jess.arms.b.b.o

/** App configuration named in the manifest; the application base class calls each of these once. */
interface e {
    /** Fills in the global configuration. */
    fun a(context: Context, builder: o.a_2)

    /** Adds application lifecycle hooks. */
    fun a(context: Context, lifecycles: MutableList<com.jess.arms.a.a.e>)

    fun b(context: Context, lifecycles: MutableList<Application.ActivityLifecycleCallbacks>)

    fun c(context: Context, lifecycles: MutableList<FragmentManager.FragmentLifecycleCallbacks>)
}
