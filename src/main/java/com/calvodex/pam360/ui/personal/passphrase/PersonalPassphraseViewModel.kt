package com.calvodex.pam360.ui.personal.passphrase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import dc.PassphraseCheckTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util2.ProductVersionCompat
import app.util2.encodeUrlComponent
import app.api.PersonalApi as PersonalService
import app.result.ApiError
import app.result.ApiLoading
import app.result.Result2
import app.result.SuccessResult
import com.calvodex.pam360.R
import va.OfflineModeController
import offline.OfflineModeDelegate

class PersonalPassphraseViewModel(
    private val context: Context,
    private val personalPreferences: PersonalPreferences,
    private val organizationPreferences: OrganizationPreferences,
    private val personalService: PersonalService,
    private val offlineModeDelegate: OfflineModeDelegate,
    private val productVersionCompat: ProductVersionCompat
) : ViewModel(), OfflineModeController by offlineModeDelegate {

    var passphrase = ""

    var passphraseLocked = false
    var passphraseChecked = false
    /**
     * Atomic because the check runs on an IO thread while other threads may read or set this flag.
     */
    internal val isChecking = AtomicBoolean(false)

    val passphraseError = MutableLiveData<Boolean>()
    val passphraseSuccess = MutableLiveData<Boolean>()

    init {
        // The check runs only online, on the IO dispatcher, inside viewModelScope, so it is
        // cancelled when the ViewModel is cleared.
        if (!isOfflineMode()) {
            viewModelScope.launch(Dispatchers.IO) {
                PassphraseCheckTask(
                    context,
                    personalPreferences,
                    organizationPreferences,
                    personalService,
                    this@PersonalPassphraseViewModel,
                    productVersionCompat
                ).runCheck()
            }
        }
    }

    /** The offline-mode switch with its setting, as the passphrase screen reads it. */
    val preferenceProvider: OfflineModeDelegate get() = offlineModeDelegate

    /**
     * The step's state: loading, the status check's answer (success true when no passphrase is
     * needed or it was accepted, false when it is to be typed), or why it was refused.
     */
    val passphraseStatusLiveData = MutableLiveData<Result2<Boolean>?>()

    /** A passphrase that can't be sent (empty). */
    val errorLiveData = MutableLiveData<String>()

    /** Set when quick unlock handed back the stored passphrase, which is then checked in place of the field. */
    var pushNoPass = false

    val passphraseValidatedForThisSession: Boolean
        get() = personalPreferences.isPassphraseValidatedForThisSession

    /** Forgets the stored personal configuration: the passphrase and whether one is set and needed. */
    fun clearConfiguration() {
        personalPreferences.isPersonalPassphraseConfigured = false
        personalPreferences.isPersonalPassphraseNeeded = true
        personalPreferences.isPassphraseValidatedForThisSession = false
        personalPreferences.personalPassphrase = ""
    }

    /** Asks the server for the passphrase status again. */
    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            PassphraseCheckTask(
                context, personalPreferences, organizationPreferences, personalService,
                this@PersonalPassphraseViewModel, productVersionCompat
            ).runCheck()
        }
    }

    /**
     * Checks the typed passphrase (or the one quick unlock handed back): online with the server,
     * which keeps it once accepted; offline against the stored one.
     */
    fun validatePassphrase() {
        val typed = if (pushNoPass) personalPreferences.personalPassphrase else passphrase
        if (typed.isEmpty()) {
            errorLiveData.value = context.getString(R.string.personal_passphrase_fragment_empty_error_message)
            return
        }
        if (isOfflineMode()) {
            passphraseStatusLiveData.value =
                if (typed == personalPreferences.personalPassphrase) SuccessResult(true) else ApiError(0, "password_mismatch")
            return
        }
        passphraseStatusLiveData.value = ApiLoading()
        viewModelScope.launch(Dispatchers.IO) {
            val result = personalService.checkPassphrase(typed.encodeUrlComponent(productVersionCompat.isCompatibleVersion()))
            if (result is SuccessResult) personalPreferences.personalPassphrase = typed
            @Suppress("UNCHECKED_CAST")
            passphraseStatusLiveData.postValue(if (result is SuccessResult) SuccessResult(true) else result as Result2<Boolean>)
        }
    }
}
