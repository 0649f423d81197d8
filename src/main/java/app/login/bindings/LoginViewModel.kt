/*
 * Holds the settings screen's dependencies and observable state. The passphrase and logout
 * requests each pair a LiveData with an AtomicBoolean, which LoginStateObserver uses to act on one
 * request at a time. combinedResult receives sources added from outside, such as the logout result
 * in DialogClickListener. loginState follows smart login: LOADING, then SUCCESS or ERROR, then
 * IDLE again after clearState.
 */
package app.login.bindings

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.AuthApi
import app.session.LogoutManager
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import offline.OfflineModeDelegate
import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.util.SwiftLogin
import app.result.SuccessResult
import com.calvodex.pam360.feature.settings.SettingsState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import javax.inject.Provider

class LoginViewModel(val context: Context, loginServiceProvider: Provider<AuthApi>,
    val logoutDelegate: LogoutManager, val gsonUtil: GsonUtil, val loginPreferences: LoginPreferences,
    val organizationPreferences: OrganizationPreferences, generalSettingsPreferences: GeneralSettingsPreference,
    val offlineModeDelegate: OfflineModeDelegate, val appDatabase: AppDatabase,
    val appInMemoryDatabase: AppInMemoryDatabase) : ViewModel() {

    /**
     * The provider is read once at construction, so this view model keeps a single AuthApi for its
     * lifetime.
     */
    val loginService: AuthApi = loginServiceProvider.get()
    
    val passphraseRequest = MutableLiveData<SwiftLogin?>()
    val passphraseRequestInFlight = AtomicBoolean(false)
    val logoutRequest = MutableLiveData<SwiftLogin?>()
    val logoutInFlight = AtomicBoolean(false)

    val combinedResult = MediatorLiveData<Any?>()
    val loginState = MutableLiveData<Any?>()
    
    /**
     * Read once when the view model is built, so later preference changes are not reflected here.
     */
    val smartLoginEnabled = generalSettingsPreferences.isSmartLoginEnabled

    /** Smart login: the scanned token signs the web console's session in, for this organisation. */
    fun processQrToken(token: String) {
        // Set with value, so processQrToken must be called on the main thread. The outcome uses
        // postValue because it is produced on the IO dispatcher.
        loginState.value = SettingsState.LOADING
        viewModelScope.launch(Dispatchers.IO) {
            // The request body is a JSON object with the single key TOKEN.
            val body = gsonUtil.toJson(mapOf("TOKEN" to token))
            val result = loginService.validateSmartLogin(organizationPreferences.orgUrlName, body)
            // Any result that is not a SuccessResult becomes ERROR.
            loginState.postValue(if (result is SuccessResult) SettingsState.SUCCESS else SettingsState.ERROR)
        }
    }

    /** Back to waiting for a scan, as after a retry. */
    fun clearState() {
        loginState.value = SettingsState.IDLE
    }

    /** The SDK confirmed the vault passphrase's quick unlock: the sign-in offers it from now on. */
    fun onSwiftLoginEnabled() {
        loginPreferences.isSwiftLoginEnable = true
    }
}
