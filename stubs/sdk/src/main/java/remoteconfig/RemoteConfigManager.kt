// Stand-in for the remote-config SDK (not served): the values a run or a test puts in [values];
// a key without one answers its default.
package remoteconfig

object RemoteConfigManager {
    val values = mutableMapOf<String, String>()

    fun fetchValue(key: String, default: Int, onValue: (String) -> Unit) {
        onValue(values[key] ?: default.toString())
    }
}
