// Stand-in for the analytics SDK (not served): its loaded modules and theme.
package app.zennonix.task

import appticsloader.ZennonixTracking

object ZennonixState {
    val modules = mutableListOf<Module>()
    var theme = 0

    class Module(val className: String) {
        var initialized = false
            private set

        fun initialize() {
            initialized = true
            ZennonixTracking.log("module started: $className")
        }
    }
}
