/*
 * Runs a Duo-screen action by type. Type 0 builds and returns a non-cancelable progress dialog,
 * type 1 marks loading and refetches the second factor, and other types load a pending URL.
 */
package app.login.ui

import android.app.ProgressDialog
import com.calvodex.pam360.util.NetworkState

class DialogAction(private val owner: DuoAuthFragment, private val actionType: Int) : () -> Any {
    override fun invoke(): Any {
        if (actionType == 0) {
            val progressDialog = ProgressDialog(owner.requireContext()).apply {
                setCancelable(false)
            }
            return progressDialog
        }
        if (actionType != 1) {
            if (owner.viewModel.pendingOtp.startsWith("https://")) {
                owner.binding.webView.loadUrl(owner.viewModel.pendingOtp)
                owner.setErrorState(null, false)
            }
        } else {
            owner.viewModel.navigationLiveData.value = NetworkState.LOADING
            owner.viewModel.fetchSecondFactor()
        }
        return Unit
    }
}
