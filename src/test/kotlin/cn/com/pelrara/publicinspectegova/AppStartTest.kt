/*
 * Checks a launch whose first-run guide is marked as seen. Starting SplashActivity from the
 * launcher must lead to ChooseCityActivity, which loads the server's cities and is started without
 * a back button.
 */
package cn.com.pelrara.publicinspectegova

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.com.pelrara.publicinspectegova.app.utils.PrefsHolder
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.ChooseCityActivity
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstLaunchPastTheGuideReachesTheCityChooserWithTheServersCities() {
        TestSupport.startServer()
        TestSupport.grantAll()
        // Set before launch so the splash screen goes past the guide.
        PrefsHolder.putBoolean(TestSupport.app, "IS_FIRST_ENTER_APP", false)
        Robolectric.buildActivity(SplashActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

        val chooser = TestSupport.launchNext(ChooseCityActivity::class.java)
        val list = chooser.findViewById<RecyclerView>(R.id.cityRecyclerView)
        // More than one row is awaited, since the list's first row is the location entry and not a
        // city.
        TestSupport.waitUntil { list.adapter.itemCount > 1 }
        // Each position is bound from the adapter, so every city is read, not only those on
        // screen.
        val names = (0 until list.adapter.itemCount).map { position ->
            val holder = list.adapter.createViewHolder(list, list.adapter.getItemViewType(position))
            list.adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.tv_city_name).text.toString()
        }
        assertTrue(names.toString(), names.containsAll(listOf("北京", "上海", "南京", "苏州")))
        // The default true makes this fail when the extra is missing, so isShowBack must be
        // present and false.
        assertEquals(false, chooser.intent.getBooleanExtra("isShowBack", true))
    }
}
