package com.calvodex.pam360.ui.personal.passphrase

import android.content.Context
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
import app.api.PersonalApi as PersonalService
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
}
