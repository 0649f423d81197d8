package app.branding

import android.content.Context

import com.calvodex.pam360.BuildConfig
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import com.zoho.apptics.crash.AppticsNonFatals

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import org.json.JSONObject

class ServerApiHelper @Inject constructor(
    @ApplicationContext private val mContext: Context,
    val serverPreferences: ServerPreferences,
    val loginPreferences: LoginPreferences,
    private val organizationPreferences: OrganizationPreferences
) {
    /**
     * The fingerprint of the server certificate that the system did not trust, until the user
     * trusts it. Volatile so a value written on one thread is visible to readers on other threads.
     */
    @Volatile
    var serverUrl: String = ""

    var cachedBuildNumber: String = ""
    val context: Context
        get() = mContext

    /**
     * Built once on first access. If ZennonixInfo.current is not initialized yet, it is returned
     * unfilled, and lazy keeps that result.
     */
    private val lazyZennonixInfo: Lazy<ZennonixInfo> = lazy {
        val systemInfo = SystemInfo(context)
        ZennonixInfo.current.apply {
            if (isInitialized()) {
                sdkVersionName = BuildConfig.VERSION_NAME
                buildNumber = BuildConfig.VERSION_CODE
                appVersion = systemInfo.appVersion()
                osVersion = "Android ${systemInfo.osVersion()}"
                model = systemInfo.model()
                manufacturer = systemInfo.manufacturer()
            }
        }
    }

    /**
     * Adds the server build number and the API name to the non-fatal report.
     */
    fun reportNonFatal(api: String, throwable: Throwable) {
        AppticsNonFatals.recordNonFatal(throwable, JSONObject().apply {
            put("server_build_number", serverPreferences.buildNumber)
            put("api", api)
        })
    }

    /**
     * serverUrl is used as stored. For logo "x.png" this gives
     * "<serverUrl>/themes/passtrix/images/x.png", so a trailing slash on serverUrl yields a double
     * slash.
     */
    fun getLogoUrl(logoName: String): String {
        return "${serverPreferences.serverUrl}/themes/passtrix/images/$logoName"
    }

}
