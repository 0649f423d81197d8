// Stand-in for the analytics SDK (not served): the data center it reports to (none here).
package app.zennonix.task

object ZennonixUtils {
    class DataCenter(private val name: String) {
        fun dcName() = name
    }

    fun currentDataCenter() = DataCenter("local")
}
