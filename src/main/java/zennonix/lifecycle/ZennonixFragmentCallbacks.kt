/*
 * Forwards each fragment start and stop, from any fragment manager it is registered on, to the
 * shared fragment callbacks as FragmentEvent ON_START and ON_STOP.
 */
package zennonix.lifecycle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class ZennonixFragmentCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentStarted(fm: FragmentManager, fragment: Fragment) =
        ZennonixLifecycleManager.dispatchFragmentEvent(FragmentEvent.ON_START, fragment)

    override fun onFragmentStopped(fm: FragmentManager, fragment: Fragment) =
        ZennonixLifecycleManager.dispatchFragmentEvent(FragmentEvent.ON_STOP, fragment)
}
