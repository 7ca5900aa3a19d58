/*
 * Tracks the app's activities through lifecycle callbacks: the ones created and not yet destroyed,
 * how many are started and not stopped, and the last resumed one. It works only once registered
 * with the Application, and as the single instance kept in the companion.
 */
package library

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The open activities, fed by App's lifecycle callbacks; also counts the started ones. */
class ActivityStack private constructor() : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()
    private var started = 0

    /**
     * Stays set while that activity is paused or stopped; only its destroy clears it.
     */
    @JvmField
    var mCurrentActivity: Activity? = null

    /**
     * True while at least one activity sits between onStart and onStop.
     */
    val isForeground get() = started > 0

    fun finishAllActivities() {
        // Walks a copy, so removals from the list cannot disturb the loop.
        activities.toList().forEach { it.finish() }
        // Emptied at once; the destroy callbacks that come later then find nothing to remove.
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityResumed(activity: Activity) {
        mCurrentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        started--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        if (mCurrentActivity === activity) mCurrentActivity = null
    }

    companion object {
        private val INSTANCE = ActivityStack()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
