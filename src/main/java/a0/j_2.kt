package a0

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.accounts.ui.AccountsFragment

/** The pull-to-refresh listeners of the read-back screens, merged: [kind] 23 reloads a resource's accounts. */
class j_2(private val owner: Any, private val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when (kind) {
            23 -> (owner as AccountsFragment).getViewModel().accountsRefresh()
        }
    }
}
