// Stand-in for the MVPArms framework (not served by any registry): AppManager.
package com.jess.arms.integration

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast

/**
 * Keeps the app's live activities and the one in front, and handles app-wide messages: a message
 * to show, finishing every activity, leaving the app. Other messages go to the [HandleListener].
 */
class AppManager(private val application: Application) {

    /** Receives the messages AppManager does not handle itself. */
    interface HandleListener {
        fun handleMessage(appManager: AppManager, message: Message)
    }

    private val activities = ArrayList<Activity>()
    private var handleListener: HandleListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The resumed activity, null while none is in front. */
    var currentActivity: Activity? = null
        internal set

    /** The live activities, oldest first. */
    val activityList: List<Activity>
        get() = synchronized(activities) { ArrayList(activities) }

    init {
        current = this
    }

    fun setHandleListener(listener: HandleListener?) {
        handleListener = listener
    }

    internal fun addActivity(activity: Activity) = synchronized(activities) {
        if (!activities.contains(activity)) activities.add(activity)
    }

    internal fun removeActivity(activity: Activity) = synchronized(activities) {
        activities.remove(activity)
        if (currentActivity === activity) currentActivity = null
    }

    /** Handles [message] on the main thread. */
    fun onReceive(message: Message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val copy = Message.obtain(message)
            mainHandler.post { onReceive(copy) }
            return
        }
        when (message.what) {
            SHOW_MESSAGE -> Toast.makeText(currentActivity ?: application, message.obj.toString(), Toast.LENGTH_SHORT).show()
            KILL_ALL -> killAll()
            APP_EXIT -> appExit()
            else -> handleListener?.handleMessage(this, message)
        }
    }

    /** Finishes every live activity. */
    fun killAll() {
        activityList.forEach { it.finish() }
    }

    /** Finishes every activity and ends the process. */
    fun appExit() {
        killAll()
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    companion object {
        const val SHOW_MESSAGE = 5000
        const val KILL_ALL = 5001
        const val APP_EXIT = 5002

        /** The AppManager of the running application. */
        @Volatile
        internal var current: AppManager? = null
    }
}
