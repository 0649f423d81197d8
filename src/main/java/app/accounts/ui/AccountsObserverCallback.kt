package app.accounts.ui

import android.view.View
import androidx.paging.PagedList
import com.calvodex.pam360.data.model.AccountMeta
import com.calvodex.pam360.util.NetworkState
import util.ViewUtils

/**
 * The accounts list's observers of its view model, merged: [kind] 0 a message to show, 1 a new page
 * list, 2 the footer's load state, 3 the pull-to-refresh state.
 */
class AccountsObserverCallback(
    private val fragment: AccountsFragment,
    private val viewModel: AccountsListViewModel,
    private val kind: Int
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> (value as String?)?.let { ViewUtils.showMessage(fragment.requireContext(), it) }
            1 -> fragment.accountsAdapter.submitList(value as PagedList<AccountMeta>?, AccountsStateRunnable(fragment, 0))
            2 -> fragment.footerAdapter.networkState = value as NetworkState? ?: NetworkState.NOTHING
            else -> {
                val state = value as NetworkState?
                fragment.binding.swipeToRefresh.isRefreshing = state == NetworkState.LOADING
                fragment.hasLoaded = fragment.hasLoaded || state == NetworkState.SUCCESS
                // A failed first load shows its message in the empty state.
                if (!fragment.hasLoaded && (state == NetworkState.FAILED || state == NetworkState.NETWORK_ERROR)) {
                    fragment.showEmptyState(true, state.message, null)
                    fragment.binding.accountsRecyclerView.visibility = View.GONE
                }
            }
        }
        return Unit
    }
}
