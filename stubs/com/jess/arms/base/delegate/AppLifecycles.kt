// Stand-in for the MVPArms framework (not served by any registry): application lifecycle hooks.
package com.jess.arms.base.delegate

import android.app.Application
import android.content.Context

/** Application lifecycle hooks a ConfigModule adds: attachBaseContext, onCreate, onTerminate. */
interface AppLifecycles {
    fun attachBaseContext(base: Context)

    /** Runs after the AppComponent is built. */
    fun onCreate(application: Application)

    fun onTerminate(application: Application)
}
