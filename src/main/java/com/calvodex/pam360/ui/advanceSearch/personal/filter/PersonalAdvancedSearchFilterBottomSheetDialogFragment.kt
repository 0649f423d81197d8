/*
 * Shows a bottom sheet that lists filter fields from the activity-scoped
 * PersonalAccountsViewModel, with a footer row added after the list. onViewCreated builds a
 * FilterAdapter from the injected storage objects and the view model's current category details,
 * then joins it with the footer adapter. It then observes four LiveData streams: field lists go to
 * the filter adapter, network state goes to the footer, and the loading and empty flags switch
 * between an empty-state view and the list.
 */
package com.calvodex.pam360.ui.advanceSearch.personal.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.data.util.SecureStorage
import app.telnovan.PersonalAccountsViewModel
import app.telnovan.CountPromptProvider
import common.SearchHistoryStore
import common.withFooter
import dagger.hilt.android.AndroidEntryPoint
import databinding.BottomSheetAdvanceSearchFilterBinding
import app.footer.FooterAdapter
import javax.inject.Inject
import searchfilter.FilterAdapter
import searchfilter.FilterItemListener

/**
 * A [DialogFragment] used to set the filter constraints.
 */
@AndroidEntryPoint
class PersonalAdvancedSearchFilterBottomSheetDialogFragment : Hilt_PersonalAdvancedSearchFilterBottomSheetDialogFragment() {

    companion object {
        @JvmStatic
        private val DEFAULT_STATE = 0
    }

    @Inject
    lateinit var appDatabase: AppDatabase

    @Inject
    lateinit var appInMemoryDatabase: AppInMemoryDatabase

    @Inject
    lateinit var apiUtil: SecureStorage

    @Inject
    lateinit var fileUtil: SearchHistoryStore

    /**
     * Set in onCreateView, so any use before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: BottomSheetAdvanceSearchFilterBinding

    /** The databases under the names that the sheet's footer (CountPromptProvider 1) reads. */
    val database get() = appDatabase
    val inMemoryDatabase get() = appInMemoryDatabase

    lateinit var filterAdapter: FilterAdapter

    private lateinit var footerAdapter: FooterAdapter

    /**
     * Scoped to the host activity, so this sheet shares one view model instance and its LiveData
     * with the activity and its other fragments.
     */
    val viewModel: PersonalAccountsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BottomSheetAdvanceSearchFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener { dismiss() }
        binding.title.setText(R.string.personal_advance_search_filter_title)
        // Category details are read once here rather than observed, so the adapter gets the value
        // current when the view is created, and a null value is passed on as null.
        filterAdapter = FilterAdapter(
            apiUtil,
            fileUtil,
            FilterItemListener(this),
            viewModel.categoryDetails.value as TelnoVanDetails?
        )

        footerAdapter = CountPromptProvider(1, this)

        // Both adapters are assigned before the observers below, because those observers write
        // into them as soon as the LiveData already holds a value.
        binding.advanceSearchFilterRecyclerView.adapter = filterAdapter.withFooter(footerAdapter)

        viewModel.filterFields.observe(viewLifecycleOwner, Observer { fields ->
            filterAdapter.submitList(fields)
        })

        viewModel.filterNetworkState.observe(viewLifecycleOwner, Observer { networkState ->
            footerAdapter.networkState = networkState
        })

        // Both this observer and the next drive the same empty view, so the last one to fire wins;
        // a null flag counts as false because of the == true check.
        viewModel.isFilterLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            showEmptyState(R.drawable.empty_state_details, getString(R.string.empty_state_search_filter_loading), isLoading == true)
        })

        viewModel.isFilterEmpty.observe(viewLifecycleOwner, Observer { isEmpty ->
            showEmptyState(R.drawable.empty_error_icon, getString(R.string.empty_error_icon), isEmpty == true)
        })
    }

    /** The empty state, as the sheet's delayed check (SuspendTask 4) calls it. */
    fun showNoDataView(@DrawableRes drawableRes: Int, message: String?, shouldShow: Boolean) = showEmptyState(drawableRes, message, shouldShow)

    /**
     * The empty view uses isInvisible, so it keeps its layout space while hidden, but the list
     * uses isVisible and is removed from layout. A null message keeps the previous text, and the
     * image is set even when hiding.
     */
    private fun showEmptyState(@DrawableRes drawableRes: Int, message: String?, shouldShow: Boolean) {
        binding.emptyView.root.isInvisible = !shouldShow
        message?.let { binding.emptyView.emptyMessage.text = it }
        binding.emptyView.emptyImage.setImageResource(drawableRes)
        binding.advanceSearchFilterRecyclerView.isVisible = !shouldShow
    }
}
