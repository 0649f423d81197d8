package app.session2

import android.view.View
import com.calvodex.pam360.feature.organization.OrganizationActivity

/** The organisation screen's buttons: kind 0 opens the search, 1 closes it again. */
class OrganizationClickListener(private val activity: OrganizationActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.viewModel.searchEnabled.value = kind == 0
    }
}
