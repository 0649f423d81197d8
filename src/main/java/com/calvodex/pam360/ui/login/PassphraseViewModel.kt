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
import app.login.PassphraseMode
import app.network.Status
import app.network.Status as PassphraseEvent
import app.session.LogoutDelegate
import app.session.LogoutManager as LogoutDelegateProvider
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import offline.OfflineModeController
import offline.OfflineModeDelegate
import kotlinx.coroutines.launch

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

    /** What the passphrase step is opened for. */
    var mode: PassphraseMode = PassphraseMode.INITIATE

    /** The quick-unlock prompt is open (kept across recreation). */
    var shouldDisplayToastMessage = false
    var promptSwiftLogin = false
    var lastSelectedSwiftLoginPosition = -1

    /** The passphrase step's result, reported by [checkPassphraseExpiry]. */
    val loginStatus = MutableLiveData<Status>()

    /** Sign-out from the passphrase step: a Loading value starts it, Success follows. */
    val logoutStatus: MutableLiveData<Status> = object : MediatorLiveData<Status>() {
        override fun setValue(value: Status?) {
            super.setValue(value)
            if (value is Status.Loading) observePassphrase()
        }
    }.apply {
        addSource(mediatorLiveData) { if (it == NetworkState.SUCCESS) value = Status.Success() }
    }

    /**
     * Stores a new passphrase. A reset first needs the current one; the message says why it was
     * refused.
     */
    fun setUserPassphrase(newPassphrase: String): Pair<String, Boolean> {
        if (mode == PassphraseMode.RESET && currentPassphrase != passphrasePreference.passphrase) {
            return Pair(context.getString(R.string.passphrase_fragment_passphrase_validation_error_message), false)
        }
        passphrasePreference.passphrase = newPassphrase
        passphrasePreference.isPassphraseSet = true
        passphrase = newPassphrase
        return Pair("", true)
    }

    /** Reports the passphrase step as passed. */
    fun checkPassphraseExpiry() {
        loginStatus.value = Status.Success()
    }

    /** Too many wrong passphrases online: the user's data is wiped here, then the step ends. */
    fun nukeData() {
        viewModelScope.launch {
            performLogout(context)
            logoutStatus.value = Status.Success()
        }
    }
}
