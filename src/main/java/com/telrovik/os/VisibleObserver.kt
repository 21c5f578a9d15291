/*
 * Turns Android activity lifecycle callbacks into app-level visible and invisible events for
 * registered listeners. Started activities are tracked in a list. The stop that empties it sends
 * invisible and clears the foreground flag. A later start then sets a pending flag, and the next
 * resume sends visible. A companion singleton creates the observer lazily and registers it with
 * the application from AppRuntime.
 */
package com.telrovik.os

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.lib.base.log.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VisibleObserver(val application: Application) :
    Application.ActivityLifecycleCallbacks {
    /**
     * Listeners are called in the order they were added. Duplicates are not checked, so a listener
     * added twice is called twice.
     */
    private val listeners: ArrayList<Listener> = ArrayList()
    /**
     * Holds activities between onActivityStarted and onActivityStopped, in start order and without
     * duplicates, so the last entry is the most recently started one.
     */
    private val startedActivities: ArrayList<Activity> = ArrayList()
    var currentActivity: Activity? = null
        get() {
            Log.d(TAG, "getCurrentActivity: $field")
            return field
        }
        private set
    /**
     * Starts as true, so the first launch after registration sends no visible event. Only a return
     * after every activity has stopped does.
     */
    private var foreground = true
    /**
     * Set when the app comes back into view and cleared by the next resume, so visible is sent
     * once that activity is resumed.
     */
    private var pendingVisible = false

    fun addListener(listener: Listener) {
        AppLogger.debug(TAG, "addListener: $listener")
        listeners.add(listener)
    }

    /**
     * Returns the same list the callbacks modify, not a copy.
     */
    fun getStartedActivities(): ArrayList<Activity> {
        return startedActivities
    }

    val topActivity: Activity?
        get() = if (startedActivities.size == 0) null else startedActivities[startedActivities.size - 1]

    /**
     * Drops every registered listener, not only an equal one, before adding this one.
     */
    fun replaceListener(listener: Listener) {
        AppLogger.debug(TAG, "removeAllAndAddListener: $listener")
        listeners.clear()
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        AppLogger.debug(TAG, "removeListener: $listener")
        listeners.remove(listener)
    }

    /**
     * An empty class name never matches, and a null ignore list ignores nothing. The match is on
     * the exact fully qualified class name.
     */
    private fun isIgnoredActivity(listener: Listener, activityName: String): Boolean {
        if (TextUtils.isEmpty(activityName)) {
            return false
        }
        val ignoreActivities = listener.ignoreActivities()
        return ignoreActivities != null && ignoreActivities.contains(activityName)
    }

    private fun notifyInvisible(activity: Activity) {
        AppLogger.debug(
            TAG,
            "notifyInvisible: activity = $activity, listeners.size = ${listeners.size}: $listeners"
        )
        // A new Main-dispatcher scope is made for each event. The listener list is read when the
        // coroutine runs, not when this method is called.
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                if (!isIgnoredActivity(listener, activity.javaClass.name)) {
                    listener.onInvisible()
                }
            }
        }
    }

    private fun notifyVisible(activity: Activity) {
        AppLogger.debug(
            TAG,
            "notifyVisible: activity = $activity, listeners.size = ${listeners.size}: $listeners"
        )
        CoroutineScope(Dispatchers.Main).launch {
            for (listener in listeners) {
                if (!isIgnoredActivity(listener, activity.javaClass.name)) {
                    listener.onVisible()
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        AppLogger.debug(TAG, "onActivityCreated: $activity")
    }

    override fun onActivityDestroyed(activity: Activity) {
        AppLogger.debug(TAG, "onActivityDestroyed: $activity")
    }

    override fun onActivityPaused(activity: Activity) {
        AppLogger.debug(TAG, "onActivityPaused: $activity")
    }

    override fun onActivityResumed(activity: Activity) {
        AppLogger.debug(TAG, "onActivityResumed: $activity")
        currentActivity = activity
        // Example: all activities stopped, then A starts; pendingVisible becomes true, and this
        // resume of A sends visible once.
        if (pendingVisible) {
            notifyVisible(activity)
            pendingVisible = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        AppLogger.debug(TAG, "onActivitySaveInstanceState: $activity")
    }

    override fun onActivityStarted(activity: Activity) {
        AppLogger.debug(TAG, "onActivityStarted: $activity")
        if (!startedActivities.contains(activity)) {
            startedActivities.add(activity)
        }
        if (!foreground) {
            // Another activity already counted as started means the app never left view, so no
            // visible event is queued.
            if (startedActivities.size == 1) {
                pendingVisible = true
            }
            foreground = true
        }
    }

    override fun onActivityStopped(activity: Activity) {
        AppLogger.debug(TAG, "onActivityStopped: $activity")
        // Removing an activity that is not in the list changes nothing.
        startedActivities.remove(activity)
        if (startedActivities.size == 0) {
            currentActivity = null
        }
        // Foreground flips to false only on the stop that empties the list, so leaving the app
        // from any activity notifies invisible, and the next start counts as returning to view.
        if (foreground) {
            if (startedActivities.size == 0) {
                pendingVisible = false
                notifyInvisible(activity)
                foreground = false
            }
        }
    }

    interface Listener {
        fun ignoreActivities(): List<String>?
        fun onVisible()
        fun onInvisible()
    }

    companion object {
        private const val TAG = "VisibleObserver"
        private var instance: VisibleObserver? = null

        @JvmStatic
        fun getInstance(): VisibleObserver {
            // Creates and registers the observer on first use, so callers never get null.
            if (getInstanceOrNull() == null) {
                init()
            }
            return getInstanceOrNull()!!
        }

        @JvmStatic
        fun initialize() {
            init()
        }

        /**
         * Only the first call registers callbacks. Later calls just set foreground to true, so a
         * start after the app went to the background will not queue a visible event.
         */
        private fun init() {
            if (getInstanceOrNull() == null) {
                val application = AppRuntime.getApplication()
                instance = VisibleObserver(application)
                application.registerActivityLifecycleCallbacks(instance!!)
            } else {
                resetForeground()
            }
        }

        private fun getInstanceOrNull(): VisibleObserver? {
            return instance
        }

        private fun resetForeground() {
            instance?.foreground = true
        }
    }
}
