// Stand-in for the MVPArms framework (not served by any registry): the Application base class.
package com.jess.arms.base

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.FragmentManager
import com.jess.arms.base.delegate.AppLifecycles
import com.jess.arms.di.component.AppComponent
import com.jess.arms.di.module.GlobalConfigModule
import com.jess.arms.integration.ActivityLifecycle
import com.jess.arms.integration.ConfigModule

/**
 * Application base. Reads the ConfigModules named in the manifest (`<meta-data
 * android:name="<class name>" android:value="ConfigModule"/>`), builds the [AppComponent] from what
 * they set, registers the framework's and their activity / fragment lifecycle callbacks and runs
 * their application lifecycles.
 */
open class BaseApplication : Application() {

    lateinit var appComponent: AppComponent
        private set

    private var modules: List<ConfigModule> = emptyList()
    private val appLifecycles = ArrayList<AppLifecycles>()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        modules = readConfigModules(base)
        modules.forEach { it.injectAppLifecycle(base, appLifecycles) }
        appLifecycles.forEach { it.attachBaseContext(base) }
    }

    override fun onCreate() {
        super.onCreate()
        val builder = GlobalConfigModule.Builder()
        modules.forEach { it.applyOptions(this, builder) }
        appComponent = AppComponent(this, builder)
        val activityCallbacks = ArrayList<ActivityLifecycleCallbacks>()
        val fragmentCallbacks = ArrayList<FragmentManager.FragmentLifecycleCallbacks>()
        modules.forEach {
            it.injectActivityLifecycle(this, activityCallbacks)
            it.injectFragmentLifecycle(this, fragmentCallbacks)
        }
        // The framework's callback goes first, so activities are injected before the others run.
        registerActivityLifecycleCallbacks(ActivityLifecycle(appComponent, fragmentCallbacks))
        activityCallbacks.forEach { registerActivityLifecycleCallbacks(it) }
        appLifecycles.forEach { it.onCreate(this) }
    }

    override fun onTerminate() {
        super.onTerminate()
        appLifecycles.forEach { it.onTerminate(this) }
    }

    private fun readConfigModules(context: Context): List<ConfigModule> {
        val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                ?: return emptyList()
        return metaData.keySet()
                .filter { @Suppress("DEPRECATION") (metaData.get(it) == "ConfigModule") }
                .map { Class.forName(it).getDeclaredConstructor().newInstance() as ConfigModule }
    }
}
