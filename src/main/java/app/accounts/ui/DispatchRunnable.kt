/*
 * Carries deferred UI actions as Runnables, casting first and second to the types each kind needs.
 * The actions cover the accounts list, the account detail sheet's password field and the network
 * status holder. Kinds not listed, such as 2 and 3, do nothing.
 */
package app.accounts.ui

import android.text.SpannableStringBuilder
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.util.NetworkState
import sheets.AccountDetailSheet
import status.NetworkStatusHolder
import status.StatusRefreshTask
import status.StatusViewModel
import views.PasswordFieldHolder
import kotlinx.coroutines.launch

/**
 * Runs one of several deferred actions; [kind] selects the action and [first] and [second]
 * carry its two captured values.
 */
class DispatchRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val viewModel = first as AccountsListViewModel
                val accountFragment = second as AccountsFragment
                // The view counts as empty only while searching with zero items; outside search
                // mode the list is shown even when a() is 0.
                val empty = viewModel.isSearchMode.value == true &&
                    (accountFragment.accountsAdapter.e as h7.c_2).a() == 0
                accountFragment.showEmptyState(empty, null, null)
                if (empty) {
                    accountFragment.binding.accountsRecyclerView.scrollToPosition(0)
                }
            }
            1 -> {
                val recyclerView = first as RecyclerView
                val accountFragment = second as AccountsFragment
                // This kind always shows the list after scrolling to the top, whatever the item
                // count.
                recyclerView.scrollToPosition(0)
                accountFragment.showEmptyState(false, null, null)
            }
            // The sheet's toggle gets false with a fixed mask text, not the password value.
            4 -> {
                val sheet = first as AccountDetailSheet
                val holder = second as PasswordFieldHolder
                // Masks the password again
                sheet.onPasswordToggle.invoke(holder, false, SpannableStringBuilder("********"))
            }
            5 -> {
                val holder = first as PasswordFieldHolder
                val callback = second as a9.a_2
                // Hides the password before the callback runs, so the callback sees the field
                // already masked.
                holder.passwordView.setShowPassword(false)
                callback.invoke()
            }
            6 -> {
                val holder = first as NetworkStatusHolder
                val viewModel = second as StatusViewModel
                // Refreshes only after a SUCCESS state; any other state, including null, does
                // nothing.
                if (holder.networkState.value == NetworkState.SUCCESS) {
                    viewModel.viewModelScope.launch { StatusRefreshTask(viewModel, null, 0)(this) }
                }
            }
        }
    }
}
