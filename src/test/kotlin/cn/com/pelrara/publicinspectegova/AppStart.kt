/*
 * Walks the app from its launcher entry through at most four screens under Robolectric and prints
 * what each one shows. start serves the cities file on port 80, grants permissions and can store a
 * chosen city before launch. Each round settles the main looper, then show prints the window
 * through dump and texts and hands it to draw for a PNG. A visible guide pager is jumped to its
 * page at index 3 and its next button clicked. The round ends by building the next started
 * intent's component into the following activity.
 */
package cn.com.pelrara.publicinspectegova

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.com.pelrara.publicinspectegova.app.utils.PrefsHolder
import cn.com.pelrara.publicinspectegova.mvp.model.bean.CityBean
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.SplashActivity
import cn.com.pelrara.stub.server.CityServer
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start: the city-server stand-in on 127.0.0.1:80 and the app under Robolectric,
 * launched from its launcher entry as Android launches it; each screen it reaches is printed
 * (activity, visible texts, list rows, an open dialog) and drawn to target/screens/.
 * Input: -Dcityserver.data=<cities file>, -DsavedCity=<a city code of that file> (a city already chosen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        CityServer(80).start()
        TestSupport.grantAll()
        // The file named by -Dcityserver.data is read, else CityServer.DEFAULT_DATA; in this
        // method its text is used only to find the saved city.
        val data = File(System.getProperty("cityserver.data") ?: CityServer.DEFAULT_DATA).readText()
        // An absent or empty savedCity leaves the preference untouched by this run. A code missing
        // from the file makes first throw NoSuchElementException, and a non-numeric one fails in
        // toInt.
        System.getProperty("savedCity")?.takeIf { it.isNotEmpty() }?.let { code ->
            val city = Gson().fromJson(data, Array<CityBean>::class.java).first { it.cityCode == code.toInt() }
            // Stored as Gson JSON under CURRENT_CITY_BEAN, the key ChooseCityTest reads back into
            // a CityBean.
            PrefsHolder.putString(TestSupport.app, "CURRENT_CITY_BEAN", Gson().toJson(city))
        }
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends; setup takes the
        // activity through its lifecycle to visible.
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        // At most four rounds run; the loop ends sooner when nothing was started or the started
        // intent has no component.
        for (screen in 1..4) {
            settle()
            show(screen, activity)
            // findViewById gives null on screens without this id, which skips the guide step.
            val pager = activity.findViewById<ViewPager>(R.id.viewPager)
            if (pager != null && pager.visibility == View.VISIBLE) {
                // Index 3 is printed as the last guide page; false jumps without smooth scrolling,
                // so the next settle waits on no animation.
                pager.setCurrentItem(3, false)
                settle()
                show(screen, activity, "the last guide page")
                // Whatever this click starts is picked up by nextStartedActivity just below.
                activity.findViewById<View>(R.id.btn_next).performClick()
            }
            // nextStartedActivity removes the intent it returns, so each start is seen once; null
            // means this screen started nothing and the walk stops.
            val next = shadowOf(TestSupport.app).nextStartedActivity ?: break
            // Prints the target class, or the action for an implicit intent, and every extra as
            // key=value.
            println("\n--> starts ${next.component?.className ?: next.action} ${next.extras?.keySet()?.joinToString { "$it=${next.extras!!.get(it)}" } ?: ""}")
            // An implicit intent names no class to build, so the walk ends after printing it.
            if (next.component == null) break
            // The class is loaded by name and built with the started intent itself, so the new
            // activity receives its extras.
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }

    /**
     * Runs pending main-looper tasks over and over for three wall-clock seconds, sleeping 50 ms
     * between rounds, so work posted back from other threads is handled before the screen is
     * printed.
     */
    private fun settle() {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Prints a header with the screen number, activity class, note and a finishing flag. Any
     * non-empty note adds a -last suffix to the file name, so round 1 on SplashActivity can write
     * both screen1-SplashActivity.png and screen1-SplashActivity-last.png.
     */
    private fun show(screen: Int, activity: Activity, note: String = "") {
        println("\n=== screen $screen: ${activity.javaClass.simpleName} $note${if (activity.isFinishing) " (finishing)" else ""}")
        dump(activity.window.decorView, "  ")
        // The latest dialog may already be dismissed, so isShowing is checked before printing it.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("  [dialog]")
            dump(dialog.window!!.decorView, "    ")
        }
        draw(activity.window.decorView, File("target/screens/screen$screen-${activity.javaClass.simpleName}${if (note.isEmpty()) "" else "-last"}.png"))
    }

    /**
     * Walks visible views depth first; a hidden view hides its whole subtree.
     */
    private fun dump(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // RecyclerView is tested before ViewGroup because it is one. A list without an adapter
        // prints nothing; otherwise every position is bound into a new holder, including positions
        // off screen, and printed as one line of its texts joined by two spaces.
        when (view) {
            is RecyclerView -> {
                val adapter = view.adapter ?: return
                for (position in 0 until adapter.itemCount) {
                    val holder = adapter.createViewHolder(view, adapter.getItemViewType(position))
                    adapter.bindViewHolder(holder, position)
                    println("$indent- " + texts(holder.itemView).joinToString("  "))
                }
            }
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) dump(view.getChildAt(i), indent)
        }
    }

    /**
     * Collects the non-empty texts of visible TextViews in child order; a row with a visible
     * letter B and name 北京 gives [B, 北京].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Draws the view into an ARGB PNG at its own size. A view with width 0 is first measured and
     * laid out exactly at 360×640. Any Throwable is printed, not thrown, so the walk goes on.
     */
    private fun draw(view: View, file: File) {
        try {
            val width = if (view.width > 0) view.width else 360
            val height = if (view.height > 0) view.height else 640
            if (view.width == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                view.layout(0, 0, width, height)
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Creates target/screens on first use; the false result when it already exists is
            // ignored.
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (drawn to $file)")
        } catch (e: Throwable) {
            println("  (not drawn: $e)")
        }
    }
}
