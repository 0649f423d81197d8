/*
 * Acts as a data observer for the resource groups fragment. Type 0 takes a list of groups into the
 * adapter. Any other type takes a NetworkState that drives the refresh spinner, the no-data view
 * and the footer.
 */
package app.resourcegroups

import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.ResourceGroupDetail

class ResourceGroupsObserver(
    private val fragment: ResourceGroupsFragment,
    private val type: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                val it = p1 as List<ResourceGroupDetail>
                if (it.isNotEmpty()) {
                    // The no-data view is hidden only after the list has been committed, through
                    // submitList's callback.
                    fragment.resourceGroupsAdapter.submitList(it, Runnable {
                        fragment.showNoDataView(isVisible = false)
                    })
                } else {
                    fragment.showNoDataView(isVisible = true)
                }
            }
            else -> {
                val resultState = p1 as NetworkState?
                fragment.binding.swipeRefresh.isRefreshing = resultState == NetworkState.LOADING
                when (resultState) {
                    NetworkState.DONE_ALL -> fragment.footerAdapter.isAllLoaded = true
                    NetworkState.NETWORK_ERROR -> fragment.showNoDataView(
                        true,
                        R.drawable.no_internet_image,
                        resultState?.message
                    )
                    NetworkState.ERROR -> fragment.showNoDataView(
                        true,
                        R.drawable.ic_something_went_wrong,
                        resultState?.message
                    )
                    else -> {}
                }
                val footerAdapter = fragment.footerAdapter
                // Every state, including DONE_ALL and the error states, reaches the footer; a null
                // state throws here.
                footerAdapter.setNetworkState(resultState!!)
            }
        }
    }
}
