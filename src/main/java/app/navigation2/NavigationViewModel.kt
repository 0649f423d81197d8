package app.navigation2

import androidx.lifecycle.ViewModel
import app.api.AuthApi
import app.result.SuccessResult
import com.calvodex.pam360.preferences.LoginPreferences
import offline.OfflineModeDelegate

/** The navigation sheet's state: the offline switch ([mobileConfig]) and the signed-in user's details. */
class NavigationViewModel(
    val mobileConfig: OfflineModeDelegate,
    private val authApi: AuthApi,
    private val loginPreferences: LoginPreferences
) : ViewModel() {

    /** Fetches the user's details again, so the header shows the name the server has now; offline nothing is asked. */
    suspend fun refreshUserDetails() {
        if (mobileConfig.offlineMode) return
        val result = authApi.getUserDetails()
        if (result is SuccessResult) {
            result.data.userFullname.takeIf { it.isNotBlank() }?.let { loginPreferences.userFullName = it }
        }
    }
}
