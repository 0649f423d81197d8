/*
 * Runs the personal passphrase status check one call at a time and posts the outcome to the
 * passphrase view model's LiveData. The view model's isChecking flag keeps two checks from
 * overlapping and is released when a check ends.
 */
package dc

import android.content.Context
import app.api.PersonalApi
import app.result.ApiError
import app.result.Result2
import app.result.SuccessResult
import app.util2.ProductVersionCompat
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.PersonalPassphraseInfo.Status.Info
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.ui.personal.passphrase.PersonalPassphraseViewModel

/**
 * The personal area's status check (`GET v1/personal`), posted to the passphrase step: success
 * true when no passphrase is needed, false when it is to be typed; an error when personal passwords
 * are off or no passphrase is set. A configuration kept for another organisation is forgotten first.
 */
class PassphraseCheckTask(
    private val context: Context,
    private val personalPreferences: PersonalPreferences,
    private val organizationPreferences: OrganizationPreferences,
    private val personalService: PersonalApi,
    private val viewModel: PersonalPassphraseViewModel,
    private val productVersionCompat: ProductVersionCompat
) {
    suspend fun runCheck() {
        // A second call made while a check is running returns without posting anything. The flag
        // is taken atomically, so two callers cannot both pass.
        if (!viewModel.isChecking.compareAndSet(false, true)) return
        try {
            val org = organizationPreferences.loggedInOrgUrlName
            // If the logged-in organisation differs from the recorded one, the stored
            // configuration is cleared before the new name is recorded.
            if (personalPreferences.personalOrgUrl != org) {
                viewModel.clearConfiguration()
                personalPreferences.personalOrgUrl = org
            }
            if (!productVersionCompat.isPersonalSupported()) {
                // The error carries code 0 and a message; the early return still runs the finally
                // block.
                viewModel.passphraseStatusLiveData.postValue(ApiError(0, context.getString(R.string.personal_management_disabled)))
                return
            }
            val result = personalService.getPersonalPassphraseInfo()
            viewModel.passphraseStatusLiveData.postValue(
                if (result !is SuccessResult) {
                    @Suppress("UNCHECKED_CAST")
                    result as Result2<Boolean>
                } else when (result.data.status.info) {
                    Info.NOT_NEED -> SuccessResult(true)
                    Info.NEED -> {
                        // Both flags are stored before false is posted.
                        personalPreferences.isPersonalPassphraseConfigured = true
                        personalPreferences.isPersonalPassphraseNeeded = true
                        SuccessResult(false)
                    }
                    Info.NOT_SET -> ApiError(0, context.getString(R.string.personal_passphrase_fragment_not_set_message))
                }
            )
        } finally {
            viewModel.isChecking.set(false)
        }
    }
}
