package app.accounts.ui

import android.view.View
import com.calvodex.pam360.util.NetworkState
import util.ViewUtils

/**
 * The accounts list's own callbacks, merged: [kind] 0 the favourite toggle's result, 1 each text of
 * the search field, 2 whether the list is empty, 3 search mode switched on or off.
 */
class AccountsFragmentCallback(private val fragment: AccountsFragment, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> when (val state = value as NetworkState?) {
                NetworkState.SUCCESS -> fragment.getViewModel().isFavouriteChanged = true
                NetworkState.FAILED, NetworkState.NETWORK_ERROR ->
                    ViewUtils.showMessage(fragment.requireContext(), state.message.orEmpty())
                else -> Unit
            }
            1 -> fragment.getViewModel().search(value as String)
            2 -> fragment.showEmptyState(value == true, null, null)
            else -> {
                val searching = value == true
                fragment.accountsAdapter.isSearch = searching
                val binding = fragment.binding
                binding.searchContainer.visibility = if (searching) View.VISIBLE else View.GONE
                binding.tvResourceName.visibility = if (searching) View.GONE else View.VISIBLE
                binding.searchView.visibility = if (searching) View.GONE else View.VISIBLE
                if (searching) {
                    binding.searchField.requestFocus()
                } else if (!binding.searchField.text.isNullOrEmpty()) {
                    binding.searchField.text?.clear()
                }
                // Out of search the list comes back from the top.
                if (searching) DispatchRunnable(0, fragment.getViewModel(), fragment).run()
                else DispatchRunnable(1, binding.accountsRecyclerView, fragment).run()
            }
        }
        return Unit
    }
}
