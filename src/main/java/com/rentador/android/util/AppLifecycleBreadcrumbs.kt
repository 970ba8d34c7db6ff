/*
 * Forwards each activity lifecycle callback to a shared Breadcrumbs buffer as a short entry made
 * of the event name, a colon and the activity's localClassName. It receives events only once
 * registered with an Application. Since the buffer keeps just the most recent entries, the trail
 * shows the latest activity transitions in the order they happened.
 */
package com.rentador.android.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppLifecycleBreadcrumbs(
    private val breadcrumbs: Breadcrumbs
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        breadcrumbs.add("created:${activity.localClassName}")
    }

    override fun onActivityStarted(activity: Activity) {
        breadcrumbs.add("started:${activity.localClassName}")
    }

    override fun onActivityResumed(activity: Activity) {
        breadcrumbs.add("resumed:${activity.localClassName}")
    }

    override fun onActivityPaused(activity: Activity) {
        breadcrumbs.add("paused:${activity.localClassName}")
    }

    override fun onActivityStopped(activity: Activity) {
        breadcrumbs.add("stopped:${activity.localClassName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        breadcrumbs.add("saveInstanceState:${activity.localClassName}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        breadcrumbs.add("destroyed:${activity.localClassName}")
    }
}
