/*
 * Turns activity lifecycle callbacks into session events on a ZennonixLifecycleManager. The first
 * resume of a session sends ON_START and starts a config fetch and sync on the worker dispatcher.
 * A pause not followed by a resume within 500 ms sends ON_STOP and flushes engagement data. The
 * manager's startSent, active and paused flags carry state between the callbacks.
 */
package zennonix.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.zennonix.task.ZennonixState
import app.zennonix.task.ZennonixUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import db.DebugLogger

internal class ZennonixActivityCallbacks(
    private val manager: ZennonixLifecycleManager
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The cast throws for an activity that is not an AppCompatActivity; the error is logged
        // only in debug, and that activity's fragments send no events.
        try {
            (activity as AppCompatActivity)
                .supportFragmentManager.registerFragmentLifecycleCallbacks(
                    ZennonixFragmentCallbacks(),
                    true
                )
        } catch (e: Exception) {
            if (DebugLogger.isDebugEnabled()) {
                Log.e("Zennonix Debug", "ZennonixLifeCycleDispatcher", e)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        manager.currentActivity = WeakReference(activity)
        manager.paused = false
        // Read before it is set, so only the first resume after a session ends takes the branch
        // below.
        val alreadySent = manager.startSent

        manager.startSent = true

        if (!alreadySent) {
            CoroutineScope(manager.workerDispatcher).launch {
                manager.zennonixModuleUpdates.fetch(force = false)
                manager.syncManager.syncAll()
            }

            ZennonixState.sessionstarttime = System.currentTimeMillis()
            ZennonixState.deviceinfo = ZennonixUtils.resolveDeviceInfo(activity)
            manager.active = true
            ZennonixState.ismydebugviewsession = ZennonixUtils.isDebugViewEnabled(activity)
            ZennonixLifecycleManager.dispatchEvent(ZennonixEvent.ON_START)
            manager.debugViewImpl.startIfNeeded()
        }

        // Unlike ON_START above, the activity event goes out on every resume.
        ZennonixLifecycleManager.dispatchActivityEvent(
            ActivityEvent.ON_START,
            activity
        )
    }

    override fun onActivityPaused(activity: Activity) {
        manager.paused = true

        // Wait briefly so that switching between activities does not end the session
        CoroutineScope(manager.mainDispatcher).launch {
            // Example: moving from activity A to B pauses A and resumes B within the delay, so
            // paused is false here and the session goes on.
            delay(500)
            if (!manager.paused) return@launch
            // Sends a start first so the ON_STOP below always follows one.
            if (!manager.active) {
                ZennonixLifecycleManager.dispatchEvent(ZennonixEvent.ON_START)
                manager.startSent = true
            }
            if (manager.startSent) {
                manager.startSent = false
                ZennonixLifecycleManager.dispatchEvent(ZennonixEvent.ON_STOP)
                manager.debugViewImpl.stop()
                manager.zennonixEngagementManager.flush()
                DebugLogger.resetSession()
                ZennonixState.sessionstarttime = 0L
            }
        }

        ZennonixLifecycleManager.dispatchActivityEvent(
            ActivityEvent.ON_STOP,
            activity
        )

        manager.currentActivity = null
    }

    override fun onActivityStarted(activity: Activity) { /* no-op */ }
    override fun onActivityStopped(activity: Activity) { /* no-op */ }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { /* no-op */ }
    override fun onActivityDestroyed(activity: Activity) { /* no-op */ }

}
