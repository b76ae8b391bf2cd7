package cn.com.pelrara.publicinspectegova.app

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import timber.log.Timber

/**
 * Fragment 生命周期日志
 */
class FragmentLifecycleLogger : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        Timber.v("$f - onFragmentCreated")
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        Timber.v("$f - onFragmentDestroyed")
    }
}
