package ui.resource

import androidx.core.view.isVisible
import androidx.paging.PagedList
import app.util2.fetchTitleForFilter
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.ResourceMeta
import com.calvodex.pam360.util.NetworkState

/**
 * The resource list's observers; kind picks the value: 0 the filters (the picker button names the
 * shown one), 1 the load state (footer and the error in place of the list), 2 the pages, 3 loading.
 */
class ResourceStateObserver(private val fragment: ResourceListFragment, private val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        with(fragment) {
            when (kind) {
                0 -> if (!isResourceGroupResources) binding.makeOfflineBtnContainerButton.setText(resourceViewModel.filter.fetchTitleForFilter())
                1 -> {
                    val state = value as NetworkState? ?: return
                    footerAdapter.networkState = state
                    when (state) {
                        NetworkState.NETWORK_ERROR -> showNoDataView(true, R.drawable.no_internet_image, state.message)
                        NetworkState.FAILED -> showNoDataView(true, R.drawable.ic_something_went_wrong, state.message)
                        else -> Unit
                    }
                }
                2 -> {
                    val pages = value as PagedList<ResourceMeta>?
                    resourceAdapter.submitList(pages)
                    showNoDataView(pages.isNullOrEmpty())
                }
                else -> binding.swipeRefresh.isRefreshing = value as Boolean? == true
            }
        }
    }
}
