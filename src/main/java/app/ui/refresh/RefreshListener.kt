package app.ui.refresh

/** Pull to refresh, under the name that the personal form's callbacks implement. */
typealias RefreshListener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
