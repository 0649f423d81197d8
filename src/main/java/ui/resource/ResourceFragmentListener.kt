package ui.resource

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh, and a return from a favourite resource's accounts (its favourites may have changed), reload the list. */
class ResourceFragmentListener(private val fragment: ResourceListFragment) : SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback<ActivityResult> {
    override fun onRefresh() {
        fragment.resourceViewModel.pagingStatus.value?.refresh?.invoke()
    }

    override fun onActivityResult(result: ActivityResult) = onRefresh()
}
