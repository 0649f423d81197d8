/*
 * Runs the QR-token login for the settings screen and publishes its Boolean result through
 * resultStatus. Logout and offline-mode behaviour come from the injected delegates through Kotlin
 * interface delegation. The login runs on the IO dispatcher, so its result is posted rather than
 * set directly.
 */
package com.calvodex.pam360.ui.settings

import android.content.Context
import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.api.AuthApi as LoginService
import delegate.LogoutDelegate
import delegate.LogoutDelegateProvider
import delegate.OfflineModeController
import offline.OfflineModeDelegate

/**
 * Calls to LogoutDelegate and OfflineModeController members are forwarded to the injected
 * logoutDelegate and offlineModeDelegate objects.
 */
class SettingsViewModel @ViewModelInject constructor(
    private val context: Context,
    loginServiceProvider: Provider<LoginService>,
    private val logoutDelegate: LogoutDelegateProvider,
    private val gsonUtil: GsonUtil,
    private val loginPreferences: LoginPreferences,
    private val organizationPreferences: OrganizationPreferences,
    generalSettingsPreferences: GeneralSettingsPreference,
    private val offlineModeDelegate: OfflineModeDelegate,
    private val appDatabase: AppDatabase,
    private val appInMemoryDatabase: AppInMemoryDatabase
) : ViewModel(), LogoutDelegate by logoutDelegate, OfflineModeController by offlineModeDelegate {

    /**
     * The provider is resolved once, at construction, and that one instance serves every login
     * call.
     */
    private val loginService = loginServiceProvider.get()

    val logoutStatus = MutableLiveData<Boolean>()
    private val isLoggingOut = AtomicBoolean(false)

    val clearStatus = MutableLiveData<Boolean>()
    private val isClearingData = AtomicBoolean(false)

    val events = MediatorLiveData<Boolean>()

    /**
     * Read once at construction, so later changes to the setting are not seen by this instance.
     */
    private val smartLoginEnabled = generalSettingsPreferences.isSmartLoginEnabled()

    val resultStatus = MutableLiveData<Boolean>()

    fun loginWithQrToken(qrToken: String) {
        // Launched in viewModelScope, so the request is cancelled if the view model is cleared
        // before it finishes.
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is required because this runs off the main thread; observers receive the
            // value later on the main thread.
            resultStatus.postValue(loginService.loginWithQrToken(qrToken))
        }
    }
}
