package app.session2

import com.calvodex.pam360.feature.organization.OrganizationActivity

/** Once the adapter shows the submitted rows (kind 0 the whole list, 1 a search's), the empty state goes. */
class OrganizationCommitCallback(private val activity: OrganizationActivity, private val kind: Int) : Runnable {
    override fun run() = activity.setEmptyState(false)
}
