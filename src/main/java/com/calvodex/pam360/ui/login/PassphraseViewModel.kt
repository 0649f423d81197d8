package com.calvodex.pam360.ui.login

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.preferences.PassphrasePreferences
import com.calvodex.pam360.preferences.ServerPreferences
import javax.inject.Inject
import ub.PassphraseEvent
import va.LogoutDelegate
import va.LogoutDelegateProvider
import va.OfflineModeController
import offline.OfflineModeDelegate

/**
 * Logout and offline-mode behaviour come from the injected delegates. This class only adds
 * passphrase state.
 */
class PassphraseViewModel @Inject constructor(
    private val context: Context,
    logoutDelegate: LogoutDelegateProvider,
    offlineModeDelegate: OfflineModeDelegate,
    private val passphrasePreference: PassphrasePreferences,
    private val serverPreferences: ServerPreferences,
    private val appDatabase: AppDatabase
) : ViewModel(),
    LogoutDelegate by logoutDelegate,
    OfflineModeController by offlineModeDelegate {

    /**
     * To update passphrase validation events.
     */
    lateinit var passphraseEvent: PassphraseEvent

    /**
     * Indicates whether the passphrase is already set.
     */
    var isPassphraseSet: Boolean = false

    /**
     * Indicates whether the passphrase is valid.
     */
    var isPassphraseValid: Boolean = false

    var passphrase = ""
    var confirmPassphrase = ""
    var currentPassphrase = ""

    private val mediatorLiveData = MediatorLiveData<Any?>()
    private val passphraseLiveData = MutableLiveData<Boolean>()

    /**
     * Forwards the results of the logout delegate to [mediatorLiveData].
     */
    fun observePassphrase() {
        // Logout results reach mediatorLiveData only while it has an active observer. Each call
        // registers the LiveData returned by logoutAsync as a new source.
        mediatorLiveData.addSource(logoutAsync(context, viewModelScope)) {
            mediatorLiveData.value = it
        }
    }
}
