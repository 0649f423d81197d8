/*
 * Shows resource search results in a list made of a resource adapter followed by a footer, and
 * reads its results and search text from the activity-scoped AdvancedSearchViewModel.
 * observeResultsList wires the view model's data to both adapters. clearSearchResults opens the
 * filter bottom sheet, and a click on a resource opens AccountsActivity for it.
 */
package app.search

import androidx.fragment.app.activityViewModels
import app.filter.FilterBottomSheet
import app.footer.FooterAdapter
import app.telnovan.CountPromptProvider
import app.helper.TextInverseBindingListener2
import app.resourcelist.ResourceClickListener
import app.resourcelist.ResourceGroupsAdapter
import app.util.AvatarUtils.concatAdapters as autoConcatAdapters
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.ui.accounts.AccountsActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Advanced search over resources.
 */

@AndroidEntryPoint
class AdvancedSearchFragment : BaseAdvancedSearchFragment(), ResourceClickListener {

  val viewModel: AdvancedSearchViewModel by activityViewModels()
  private var filterBottomSheet: FilterBottomSheet? = null

  /** The view model and database under the names that the footer reads. */
  val viewModelDelegate get() = lazyOf(viewModel)
  /**
   * Same instance as goalDatabase, so it can only be read after injection in onAttach; reading a
   * lateinit before that throws.
   */
  val inMemoryDatabase get() = goalDatabase
  @Inject
  lateinit var goalDatabase: AppInMemoryDatabase
  @Inject
  lateinit var advanceSearchHelper: TextInverseBindingListener2

  lateinit var resourceAdapter: ResourceGroupsAdapter
    private set

  lateinit var footerAdapter: FooterAdapter
    private set

  /**
   * Both adapters are lateinit and the observers in observeResultsList use them, so this has to
   * run before those observers receive values.
   */
  override fun selectDefaultTab() {
    resourceAdapter = ResourceGroupsAdapter(this)
    footerAdapter = CountPromptProvider(10, this)
    // Rv adapter
    binding.r.adapter = autoConcatAdapters(resourceAdapter, footerAdapter)
  }

  override fun getSearchLiveData() = viewModel.filterSource

  // Setup the search results
  override fun setupResultsList() {
    observeResultsList()
  }

  // Show the search filter bottom sheet unless it is already shown
  override fun clearSearchResults() {
    // isAdded is true only while the sheet is attached, so repeated calls do not stack sheets;
    // once it is dismissed, the next call builds a new sheet.
    if (filterBottomSheet?.isAdded == true) return
    filterBottomSheet =
      FilterBottomSheet().apply { show(this@AdvancedSearchFragment.parentFragmentManager, Companion.ADVANCE_SEARCH_FILTER) }
  }

  override fun onResourceClick(
    type: Int,
    resourceId: String,
    resourceName: String
  ) {
    // The context comes from advanceSearchHelper rather than from this fragment.
    AccountsActivity.launch(
      advanceSearchHelper.activity.requireContext(),
      resourceId,
      resourceName,
      ResourceFilter.ALLMYPASSWORD,
      type,
      null
    )
  }

  companion object {
    private const val ADVANCE_SEARCH_FILTER = "advance_search_filter_bottom_sheet_tag"
  }
}
