// Stand-in for the analytics SDK (not served): loads its modules by class name. The modules' classes
// are not here, so each name becomes a stand-in module that only logs when it starts.
package appticsloader

import android.util.Log
import app.zennonix.task.ZennonixState

object ZennonixTracking {
    var isEnabled = false

    fun loadModule(className: String) {
        ZennonixState.modules += ZennonixState.Module(className)
    }

    /** The events of the stand-in, kept in memory. */
    val events = mutableListOf<String>()

    fun log(event: String) {
        events += event
        Log.i("ZennonixTracking", event)
    }
}
