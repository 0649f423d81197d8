/*
 * Handles the cancelling of a login dialog. The mid code given at construction picks the response:
 * code 0 resets the view model's status to NOTHING.
 */
package app.login.ui

import android.content.DialogInterface
import android.view.View
import com.calvodex.pam360.util.NetworkState

internal class DialogCancelListener(private val network: LoginFragment, private val mid: Int) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        when (mid) {
            0 -> {
                network.viewModel.statusLiveData.value = NetworkState.NOTHING
            }
            // Any code other than 0 responds the same way. When a server is already set, the
            // splash progress bar hides and the retry button appears; otherwise nothing changes.
            1 -> {
                if (network.serverPreferences.isServerSet) {
                    network.binding.splashProgressBar.visibility = View.GONE
                    network.binding.retryBtn.visibility = View.VISIBLE
                }
            }
            else -> {
                if (network.serverPreferences.isServerSet) {
                    network.binding.splashProgressBar.visibility = View.GONE
                    network.binding.retryBtn.visibility = View.VISIBLE
                }
            }
        }
    }
}
