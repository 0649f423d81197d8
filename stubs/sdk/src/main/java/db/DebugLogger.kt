// Stand-in for the analytics SDK (not served): its debug-log switch, off.
package db

object DebugLogger {
    fun isDebugEnabled() = false
}
