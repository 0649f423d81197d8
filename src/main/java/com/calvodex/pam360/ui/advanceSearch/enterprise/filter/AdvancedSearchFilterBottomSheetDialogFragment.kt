/*
 * Shows the advanced search filter choices in a bottom sheet and writes the picked one back to the
 * activity-scoped AdvancedSearchViewModel. onCreateView inflates the layout through data binding,
 * and onViewCreated then builds the adapter and registers the observers, so binding is set before
 * any observer can fire. Picking an item stores it in resourceFilter and closes the sheet. Search
 * results refill the adapter, a sync signal re-applies the stored filter, and filterNetworkState
 * is routed to this fragment, which exposes the empty state through updateEmptyState and
 * showEmptyState.
 */
package com.calvodex.pam360.ui.advanceSearch.enterprise.filter

import adapter.AdvancedSearchFilterAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.calvodex.pam360.R
import app.search.AdvancedSearchViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.telnovan.FunctionObserverAdapter
import app.ui.lambda.SwitchingFunction1
import databinding.BottomSheetAdvanceSearchFilterBinding

@AndroidEntryPoint
class AdvancedSearchFilterBottomSheetDialogFragment : Hilt_AdvancedSearchFilterBottomSheetDialogFragment() {

    lateinit var binding: BottomSheetAdvanceSearchFilterBinding
    /**
     * Scoped to the activity, so the filter written here is seen by the activity and its other
     * fragments sharing this view model.
     */
    private val viewModel by activityViewModels<AdvancedSearchViewModel>()
    private lateinit var filterAdapter: AdvancedSearchFilterAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_advance_search_filter, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener { dismissAllowingStateLoss() }

        binding.titleText.setText(R.string.enterprise_advance_search_filter_title)
        // resourceFilter must already hold a value when the sheet opens; the !! throws otherwise.
        filterAdapter = AdvancedSearchFilterAdapter(
            viewModel.resourceFilter.value!!
        ) { filter ->
            viewModel.resourceFilter.value = filter
            // A selection uses dismiss, while the close button uses dismissAllowingStateLoss,
            // which does not throw if the state was already saved.
            dismiss()
        }
        binding.advanceSearchFilterRecyclerView.adapter = filterAdapter

        viewModel.run {
            // Bound to viewLifecycleOwner, so these observers stop when the view is destroyed and
            // never touch a stale binding.
            enterpriseSearchResult.observe(viewLifecycleOwner, Observer {
                filterAdapter.submitList(it)
            })
            needToSyncSearchResults.observe(viewLifecycleOwner, Observer {
                // Re-reads the current filter, so it also requires resourceFilter to be non-null.
                filterAdapter.setFilter(resourceFilter.value!!)
            })
            // The columns' load: progress, then the list, an empty state or the failure.
            filterNetworkState.observe(viewLifecycleOwner, FunctionObserverAdapter(21, SwitchingFunction1(21, this, this@AdvancedSearchFilterBottomSheetDialogFragment)))
        }

    }

    /**
     * The empty state toggles between VISIBLE and INVISIBLE, and the list between GONE and
     * VISIBLE. For example, (img, null, true) shows the image, keeps the earlier text and hides
     * the list.
     */
    fun updateEmptyState(imageRes: Int, emptyStateText: String?, showState: Boolean) {
        binding.explorerEmptyState.apply {
            root.visibility = if (showState) View.VISIBLE else View.INVISIBLE
            // Inside run, this is the string, so the text view is reached through binding again.
            emptyStateText?.run { binding.explorerEmptyState.emptyStateText.text = this }
            emptyStateImage.setImageResource(imageRes)
        }
        binding.advanceSearchFilterRecyclerView.visibility = if (showState) View.GONE else View.VISIBLE
    }

    /** The empty state under the name that the columns' state (SwitchingFunction1 21) calls. */
    fun showEmptyState(imageRes: Int, emptyStateText: String?, showState: Boolean) = updateEmptyState(imageRes, emptyStateText, showState)

    companion object {
        const val DEFAULT_SELECTION = 0
    }

}
