// Stand-in for the crash SDK (not served): the logs attached to the next feedback, kept in memory.
package app.apprating

object CrashReporter {
    /** Log name to its type and content. */
    val logs = LinkedHashMap<String, Pair<String, String>>()

    fun addLog(type: String, name: String, content: String) {
        logs[name] = type to content
    }
}
