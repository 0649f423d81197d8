/*
 * Holds the dependencies and session flags that ZennonixActivityCallbacks reads and changes, along
 * with the dispatchers it launches work on. Its companion sends activity, session and fragment
 * events to callback lists kept in ZennonixState, so they reach the same listeners whichever
 * manager instance calls them.
 */
package zennonix.lifecycle

import android.app.Activity
import android.content.Context
import app.zennonix.task.ZennonixDebugView
import app.zennonix.task.ZennonixState
import engagement.AppticsEngagementManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import modules.RemoteConfigFetcher
import sync.SyncManager

class ZennonixLifecycleManager(
    val context: Context,
    val zennonixEngagementManager: AppticsEngagementManager,
    val zennonixModuleUpdates: RemoteConfigFetcher,
    val syncManager: SyncManager,
    val debugViewImpl: ZennonixDebugView
) {
    internal val workerDispatcher: CoroutineDispatcher = Dispatchers.IO
    internal val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main
    /**
     * Set on resume and cleared on pause; as a weak reference it does not keep the activity alive.
     */
    internal var currentActivity: WeakReference<Activity>? = null

    // Whether ON_START has been dispatched for the current session
    internal var startSent = false
    internal var active = false
    /**
     * Starts true until the first resume; the delayed pause check ends the session only while this
     * is still true.
     */
    internal var paused: Boolean = true

    /**
     * These dispatchers iterate the callback lists held in ZennonixState, which every manager
     * instance shares.
     */
    internal companion object {
        fun dispatchActivityEvent(event: ActivityEvent, activity: Activity) {
            for (cb in ZennonixState.activityCallbacks)
                cb.onEvent(event, activity)
        }

        fun dispatchEvent(event: ZennonixEvent) {
            for (cb in ZennonixState.eventCallbacks)
                cb.onEvent(event)
        }

        fun dispatchFragmentEvent(event: FragmentEvent, fragment: androidx.fragment.app.Fragment) {
            for (cb in ZennonixState.fragmentCallbacks)
                cb.onFragmentEvent(event, fragment)
        }
    }
}
