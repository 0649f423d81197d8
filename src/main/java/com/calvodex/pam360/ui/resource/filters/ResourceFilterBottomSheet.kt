/*
 * Shows the resource filters in a bottom sheet list and highlights the filter passed in through
 * the fragment arguments. onViewCreated reads that filter, builds the adapter, and wires a tap
 * callback. The callback stores the tapped filter in the activity-scoped view model and closes the
 * sheet. The list redraws each time the view model's filters LiveData emits.
 */
package com.calvodex.pam360.ui.resource.filters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.PamBottomSheet
import com.calvodex.pam360.util.ResourceFilter
import resource.ResourceFilterViewModel
import filter.ResourceFilterAdapter
import databinding.BottomSheetDialogResourceFilterBinding

internal class ResourceFilterBottomSheet : PamBottomSheet() {
    /**
     * Scoped to the host activity, so the filter chosen here reaches any screen that reads the
     * same view model instance.
     */
    private val viewModel: ResourceFilterViewModel by activityViewModels()

    private lateinit var binding: BottomSheetDialogResourceFilterBinding

    private lateinit var filterAdapter: ResourceFilterAdapter

    companion object {
        internal const val requestCode = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_dialog_resource_filter, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The caller must put a ResourceFilter under this key; if the arguments are missing,
        // requireArguments throws, and if the value is absent or of another type, the cast fails.
        val resourceFilter =
            requireArguments().getSerializable("argument_selected_filter") as ResourceFilter
        filterAdapter = ResourceFilterAdapter(
            resourceFilter
        ) { selectedFilter ->
            viewModel.setResourceFilter(selectedFilter)
            // The sheet closes only after the selection is stored, so observers receive the new
            // filter before the sheet goes away.
            dismiss()
        }
        binding.recyclerView.adapter = filterAdapter
        // Tied to the view lifecycle, so the observer is removed when the sheet's view is
        // destroyed and cannot touch a dead adapter.
        viewModel.filters.observe(viewLifecycleOwner) {
            filterAdapter.notifyDataSetChanged()
        }
    }
}
