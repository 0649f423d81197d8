// Stand-in for the analytics SDK (not served): the device and app facts that it reports.
package app.branding

import android.content.Context
import android.os.Build

class ZennonixInfo private constructor() {
    var sdkVersionName = ""
    var buildNumber = 0
    var appVersion = ""
    var osVersion = ""
    var model = ""
    var manufacturer = ""

    /** The SDK is set up by the app's start (ZennonixTracking); until then nothing is filled. */
    fun isInitialized() = initialized

    companion object {
        var initialized = false
        val current = ZennonixInfo()
    }
}

class SystemInfo(private val context: Context) {
    fun appVersion(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    fun osVersion(): String = Build.VERSION.RELEASE ?: ""
    fun model(): String = Build.MODEL ?: ""
    fun manufacturer(): String = Build.MANUFACTURER ?: ""
}
