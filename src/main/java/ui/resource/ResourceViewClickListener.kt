/*
 * One listener serves all three buttons, and kind picks the branch. The picker lists each filter's
 * title with the current filter marked. Make offline serializes the current filter and queues a
 * one-time worker under a name made from that filter.
 */
package ui.resource

import app.dialog.showSpinnerBottomSheet
import app.util2.fetchTitleForFilter
import com.calvodex.pam360.R
import android.view.View
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.calvodex.pam360.workers.ResourceDownloader
import di.HiltComponentHolder

/** The resource list's buttons; kind 0 is a group list's back, 1 the filter picker, 2 make offline. */
class ResourceViewClickListener(private val fragment: ResourceListFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(fragment) {
            when (kind) {
                0 -> requireActivity().onBackPressedDispatcher.onBackPressed()
                1 -> {
                    // If the filter list is not loaded yet, the sheet is empty; indexOf gives -1
                    // when the current filter is not in the list.
                    val filters = resourceViewModel.filterList.value.orEmpty()
                    childFragmentManager.showSpinnerBottomSheet(
                        getString(R.string.resource_filter_title), filters.map { getString(it.fetchTitleForFilter()) },
                        filters.indexOf(resourceViewModel.filter), "resource_filters"
                    )
                }
                // The shown listing is downloaded for offline use as background work, once at a time.
                2 -> {
                    // ALLMYPASSWORD becomes Total, FAVOURITEPASSWORD becomes Favourite, and any
                    // other filter becomes a Tab named by its id.
                    val filter = util.ResourceFilter.of(resourceViewModel.filter)
                    // The filter is serialized under the declared base type and reaches the worker
                    // as a JSON string keyed "filterName".
                    val json = HiltComponentHolder.of(requireContext()).gsonUtilProvider.get().getGson().toJson(filter, util.ResourceFilter::class.java)
                    // KEEP ignores a new request while work of this name is pending or running.
                    // For example, Total gives "resource_download_" plus the total-grouping key.
                    WorkManager.getInstance(requireContext()).enqueueUniqueWork("resource_download_" + filter.fetchInputData, ExistingWorkPolicy.KEEP,
                        OneTimeWorkRequest.Builder(ResourceDownloader::class.java).setInputData(workDataOf("filterName" to json)).build())
                }
            }
        }
    }
}
