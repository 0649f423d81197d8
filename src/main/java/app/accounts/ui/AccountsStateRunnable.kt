/*
 * Updates the accounts fragment's empty state. Event 0 only ever shows the empty view, and only
 * when a list is present and empty. Any other event shows or hides the empty view by whether a()
 * is zero.
 */
package app.accounts.ui

import h7.q_2

class AccountsStateRunnable(val fragment: AccountsFragment, val stateEvent: Int) :
    Runnable {
    override fun run() {
        when (stateEvent) {
            0 -> {
                val differ = fragment.accountsAdapter.e as h7.c_2
                var list = differ.g as h7.k?
                if (list == null) list = differ.f as h7.k?
                if (list != null && (if (!list.m()) q_2(list) else list).isEmpty()) {
                    fragment.showEmptyState(true, null, null)
                }
            }
            else -> {
                fragment.showEmptyState((fragment.accountsAdapter.e as h7.c_2).a() == 0, null, null)
            }
        }
    }
}
