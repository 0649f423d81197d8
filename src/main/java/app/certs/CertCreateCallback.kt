/*
 * Handles the certificate create screen's result and pull-to-refresh. Both reload certificates
 * through the fragment's shared view model, and a success toast appears only for result code 100.
 * Any other result code leaves the list as it is.
 */
package app.certs

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R
import app.util2.showLongToast

class CertCreateCallback(private val fragment: CertsFragment) :
    ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == 100) {
            fragment.requireContext().showLongToast(fragment.getString(R.string.creation_success_toast_message))
            fragment.viewModel.loadCerts()
        }
    }

    override fun onRefresh() {
        fragment.viewModel.loadCerts()
    }
}
