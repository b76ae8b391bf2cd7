package cn.com.pelrara.publicinspectegova

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import cn.com.pelrara.stub.server.CityServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * What the tests share: the city-server stand-in on 127.0.0.1:80 (the hosts file in surefire's
 * argLine points AppConfig's host there), the app, and waiting while the main looper runs.
 */
object TestSupport {
    /** Files the stand-in serves under the base URL (loading pictures, apks), see [CityServer]. */
    val staticDir = File("target/test-static")

    /** Starts the stand-in once per JVM (Robolectric may load this class in more than one sandbox). */
    fun startServer() {
        synchronized(System.getProperties()) {
            if (System.getProperty("test.cityserver") == null) {
                staticDir.mkdirs()
                val server = CityServer(80, staticDir = staticDir, wxApps = mapOf("wx0000000000000000" to "00000000000000000000000000000000"))
                // another test run on this machine may hold port 80 for a while: wait for it
                val end = System.currentTimeMillis() + 300_000
                while (runCatching { server.start() }.isFailure) {
                    check(System.currentTimeMillis() < end) { "port 80 stays busy" }
                    Thread.sleep(500)
                }
                System.setProperty("test.cityserver", "started")
            }
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun grantAll() = shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** Runs the main looper until [condition] holds (background threads and timers post to it). */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Drops the EventBus subscribers left by earlier tests' activities: a new process starts with an empty bus. */
    fun freshEventBus() = org.robolectric.util.ReflectionHelpers.getField<MutableList<*>>(org.simple.eventbus.EventBus.getDefault(), "subscriptions").clear()

    /** Waits for the next activity the app starts and launches it as Android would. */
    fun <T : Activity> launchNext(type: Class<T>): T {
        var next: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        check(next!!.component!!.className == type.name) { "started ${next!!.component}" }
        return Robolectric.buildActivity(type, next).setup().get()
    }
}
