/*
 * Acts as a single callback whose branch depends on the role given at construction. Role 1 stores
 * a loaded org list and submits it. Role 2 stores the chosen OrgDetail and asks the view model for
 * that org's general settings. Role 3 writes the chosen org into preferences, clears in-memory
 * tables and relaunches. Any other role treats the result as a search string. Each branch casts
 * result to a different type, so passing the wrong type for a role throws ClassCastException.
 */
package app.session2

import androidx.lifecycle.lifecycleScope
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.feature.organization.OrganizationActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrganizationResultHandler(
    private val activity: OrganizationActivity,
    private val role: Int
) : (Any?) -> Unit {

    override operator fun invoke(result: Any?) {
        val activity = activity

        if (role != 2 && role != 3) {


            if (role != 1) {

                // 🔎 SEARCH CALLBACK
                val searchKey = result as String
                // An empty key, or search not enabled, leaves the shown list untouched. Matching
                // is a case-insensitive substring test, so "Acme" matches "myacme-prod".
                if (searchKey.isNotEmpty() && activity.viewModel.searchEnabled.value == true) {

                    val filtered = activity.orgList.filter {
                        it.orgUrlName.lowercase()
                            .contains(searchKey.lowercase())
                    }

                    activity.filteredList = ArrayList(filtered)

                    // No matches shows the empty state without submitting anything, so the adapter
                    // keeps its previous rows.
                    if (filtered.isEmpty()) {
                        activity.setEmptyState(true)
                    } else {
                        activity.orgAdapter.submitList(
                            activity.filteredList,
                            OrganizationCommitCallback(activity, 1)
                        )
                    }
                }

            } else {

                val list = result as List<OrgDetail>

                // An empty list leaves orgList unchanged and only switches to the empty state.
                if (list.isEmpty()) {
                    activity.setEmptyState(true)
                } else {

                    activity.orgList = list

                    activity.orgAdapter.submitList(
                        activity.orgList,
                        OrganizationCommitCallback(activity, 0)
                    )
                }
            }
        } else if (role == 2) {

            activity.orgDetail = result as OrgDetail

            activity.viewModel.getData(activity.orgDetail.orgUrlName)

        } else {

            // Switch directly to the chosen organization and restart the app flow
            val detail = result as OrgDetail

            activity.organizationPreferences.orgName = detail.orgName

            activity.organizationPreferences.orgUrlName = detail.orgUrlName

            activity.organizationPreferences.orgId = detail.orgId

            // Table clearing runs on IO, and the relaunch waits for it before switching back to
            // Main to start UI work.
            activity.lifecycleScope.launch(Dispatchers.IO) {

                activity.appInMemoryDatabase.clearInMemoryTables()

                withContext(Dispatchers.Main) {
                    OrganizationActivity.relaunchMainActivity(activity)
                }
            }
        }
    }
}
