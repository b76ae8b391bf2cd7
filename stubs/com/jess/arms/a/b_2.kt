// Stand-in for the MVPArms framework (not served by any registry): the Application base class.
package com.jess.arms.a

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.FragmentManager
import com.jess.arms.b.b.o
import com.jess.arms.di.component.AppComponent
import com.jess.arms.integration.ActivityLifecycle

/**
 * Application base. Reads the ConfigModules named in the manifest (`<meta-data
 * android:name="<class name>" android:value="ConfigModule"/>`), builds the [AppComponent] from what
 * they set, registers the framework's and their activity / fragment lifecycle callbacks and runs
 * their application lifecycles.
 */
open class b_2 : Application() {

    lateinit var appComponent: AppComponent
        private set

    private var modules: List<com.jess.arms.c.e> = emptyList()
    private val appLifecycles = ArrayList<com.jess.arms.a.a.e>()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        modules = readConfigModules(base)
        modules.forEach { it.a(base, appLifecycles) }
        appLifecycles.forEach { it.a(base) }
    }

    override fun onCreate() {
        super.onCreate()
        val builder = o.a_2()
        modules.forEach { it.a(this, builder) }
        appComponent = AppComponent(this, builder)
        val activityCallbacks = ArrayList<ActivityLifecycleCallbacks>()
        val fragmentCallbacks = ArrayList<FragmentManager.FragmentLifecycleCallbacks>()
        modules.forEach {
            it.b(this, activityCallbacks)
            it.c(this, fragmentCallbacks)
        }
        // The framework's callback goes first, so activities are injected before the others run.
        registerActivityLifecycleCallbacks(ActivityLifecycle(appComponent, fragmentCallbacks))
        activityCallbacks.forEach { registerActivityLifecycleCallbacks(it) }
        appLifecycles.forEach { it.a(this) }
    }

    override fun onTerminate() {
        super.onTerminate()
        appLifecycles.forEach { it.b(this) }
    }

    private fun readConfigModules(context: Context): List<com.jess.arms.c.e> {
        val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                ?: return emptyList()
        return metaData.keySet()
                .filter { @Suppress("DEPRECATION") (metaData.get(it) == "ConfigModule") }
                .map { Class.forName(it).getDeclaredConstructor().newInstance() as com.jess.arms.c.e }
    }
}
