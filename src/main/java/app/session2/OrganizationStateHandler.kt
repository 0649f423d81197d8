/*
 * Reacts to observed values, with the meaning chosen by role. Role 0 takes a Boolean that shows or
 * hides search. Any other role takes the NetworkState from the settings fetch. On SUCCESS it
 * copies activity.orgDetail into preferences, so orgDetail must already be set, as the role-2
 * OrganizationResultHandler does before calling getData. Failures show a dialog instead.
 */
package app.session2

import androidx.lifecycle.lifecycleScope
import app.util2.clearText
import app.common.showAlertDialog
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.feature.organization.OrganizationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrganizationStateHandler(
    private val activity: OrganizationActivity,
    private val viewModel: OrganizationViewModel,
    private val role: Int
) : (Any?) -> Unit {

    override operator fun invoke(data: Any?) {
        val activity = activity

        if (role != 0) {

            // A null state, or any state other than those listed, reaches the else branch and is
            // ignored.
            val networkState = data as NetworkState?

            when (networkState) {

                NetworkState.SUCCESS -> {

                    activity.organizationPreferences.orgName =
                        activity.orgDetail.orgName

                    activity.organizationPreferences.orgUrlName =
                        activity.orgDetail.orgUrlName

                    activity.organizationPreferences.orgId =
                        activity.orgDetail.orgId

                    activity.organizationPreferences.isOfflineCacheEnabled =
                        activity.generalSettingsPreference.isOfflineEnabled

                    activity.lifecycleScope.launch(Dispatchers.IO) {

                        // When offline mode is off, this org id's existing cache is destroyed on
                        // IO. In-memory tables are cleared next, and only after both steps does
                        // the activity relaunch on Main.
                        if (!activity.generalSettingsPreference.isOfflineEnabled) {

                            activity.sharedDependency.destroyExistingCache(
                                activity.orgDetail.orgId
                            )
                        }

                        activity.appInMemoryDatabase.clearInMemoryTables()

                        withContext(Dispatchers.Main) {
                            OrganizationActivity.relaunchMainActivity(activity)
                        }
                    }
                }

                NetworkState.NETWORK_ERROR,
                NetworkState.FAILED -> {

                    // The positive button reloads the stored org list through getOrgData rather
                    // than repeating the settings fetch.
                    activity.showAlertDialog(
                        message = networkState.message,
                        positiveButtonListener = {
                            viewModel.getOrgData()
                        }
                    )
                }

                else -> Unit
            }

        } else {
            // Turning search off hides the field, clears its text and reloads the full list, which
            // replaces any filtered rows.
            if (!(data as Boolean)) {
                activity.setSearchVisible( false)
                activity.binding.orgSearchField.clearText()
                viewModel.getOrgData()
            } else {
                activity.setSearchVisible(true)
            }
        }
    }
}
