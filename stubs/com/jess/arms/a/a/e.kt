// Stand-in for the MVPArms framework (not served by any registry): application lifecycle hooks.
package com.jess.arms.a.a

import android.app.Application
import android.content.Context

/** Application lifecycle hooks a ConfigModule adds: attachBaseContext, onCreate, onTerminate. */
interface e {
    /** Runs in attachBaseContext. */
    fun a(base: Context)

    /** Runs in onCreate, after the AppComponent is built. */
    fun a(application: Application)

    /** Runs in onTerminate. */
    fun b(application: Application)
}
