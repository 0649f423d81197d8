package ui.resource

import app.dialog.showSpinnerBottomSheet
import app.util2.fetchTitleForFilter
import com.calvodex.pam360.R
import android.view.View

/** The resource list's buttons; kind 0 is a group list's back, 1 the filter picker (C2). */
class ResourceViewClickListener(private val fragment: ResourceListFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(fragment) {
            when (kind) {
                0 -> requireActivity().onBackPressedDispatcher.onBackPressed()
                1 -> {
                    val filters = resourceViewModel.filterList.value.orEmpty()
                    childFragmentManager.showSpinnerBottomSheet(
                        getString(R.string.resource_filter_title), filters.map { getString(it.fetchTitleForFilter()) },
                        filters.indexOf(resourceViewModel.filter), "resource_filters"
                    )
                }
            }
        }
    }
}
