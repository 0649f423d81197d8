package webclient

import androidx.activity.OnBackPressedCallback
import app.common.BackPressHandler
import com.calvodex.pam360.feature.inappbrowser.WebActivity
import com.calvodex.pam360.feature.organization.OrganizationActivity

/** A screen's back press: kind 3 offers it to the in-app browser's page first, then leaves; kind 6 closes the organisation search, else leaves. */
class BackPressCallback(private val owner: Any, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            3 -> (owner as WebActivity).let { activity ->
                val page = activity.supportFragmentManager.fragments.firstOrNull { it.isVisible }
                if (page is BackPressHandler && page.onBackPressed()) return
                activity.finish()
            }
            // the organisation switch: an open search closes first
            6 -> (owner as OrganizationActivity).let { activity ->
                if (activity.viewModel.searchEnabled.value == true) activity.viewModel.searchEnabled.value = false else activity.finish()
            }
        }
    }
}
