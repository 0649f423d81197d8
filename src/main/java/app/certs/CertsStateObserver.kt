/*
 * Serves as a CertsFragment callback in two modes chosen by kind. Kind 0 maps NetworkState values
 * onto the fragment's views and footer. Any other kind treats the value as a search string and
 * filters the view model's list.
 */
package app.certs

import androidx.lifecycle.lifecycleScope
import app.telnovan.SuspendTask
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import kotlinx.coroutines.launch

class CertsStateObserver(private val kind: Int, private val fragment: CertsFragment) : (Any?) -> Unit {
    override fun invoke(any: Any?) {
        when (kind) {
            0 -> {
                val state = any as NetworkState?
                fragment.binding.swipeRefresh.isRefreshing = state == NetworkState.LOADING
                // Search is enabled only on SUCCESS. A null state stops the spinner, disables
                // search and then matches no branch below.
                fragment.binding.searchIcon.isEnabled = state == NetworkState.SUCCESS
                when (state) {
                    NetworkState.FAILED -> {
                        fragment.showErrorState(R.drawable.ic_something_went_wrong, state.message, true)
                    }
                    NetworkState.NETWORK_ERROR -> {
                        // Code 404 together with offline mode is the pair CertsViewModel.loadCerts
                        // posts, so the offline prompt replaces the message. Any other network
                        // error shows state.message.
                        val msg = if (state.code == 404 && fragment.viewModel.offlineModeDelegate.settingsPreferences.offlineMode) {
                            fragment.getString(R.string.certs_fragment_offline_prompt)
                        } else {
                            state.message
                        }
                        fragment.showErrorState(R.drawable.no_internet_image, msg, true)
                    }
                    NetworkState.LOADING -> {
                        fragment.footerAdapter.networkState = state
                        fragment.lifecycleScope.launch(block = SuspendTask(fragment, null, 11))
                    }
                    NetworkState.SUCCESS -> fragment.footerAdapter.networkState = state
                    else -> {}
                }
            }
            else -> {
                val filter = any as String
                fragment.viewModel.filterCerts(filter)
            }
        }
    }
}
