package app.telnovan

import android.content.Context
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.advancedsearch.AbstractSearchFragment
import app.advancedsearch.AbstractSearchFragment.Companion.updateEmptyView
import app.util.getErrorImageRes
import app.util2.showShortToast
import com.calvodex.pam360.R
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.util.NetworkState
import di.HiltComponentHolder
import di.ViewModelFactory
import ui.personal.details.PersonalAccountDetailsFragment

/** A load that is still running. */
val NetworkState?.isActive: Boolean get() = this == NetworkState.LOADING

/**
 * The base of the personal search page: the search page's views, with their hooks under the
 * page's names (its adapters, its observers, its query, its filter sheet), the page's injection, the
 * results' states and the found accounts' favourite and details.
 */
abstract class BaseFragment : AbstractSearchFragment() {

    private val page get() = this as PersonalAccountsFragment

    abstract fun setupAdapters()

    abstract fun observeViewModel()

    abstract fun getPagingLiveData(): MutableLiveData<*>

    abstract fun showAdvancedSearchFilter()

    override fun selectDefaultTab() = setupAdapters()

    override fun setupResultsList() {
        observeViewModel()
        page.viewModel.accounts.observe(viewLifecycleOwner) { page.personalAccountsAdapter.submitList(it) }
    }

    override fun clearSearchResults() = showAdvancedSearchFilter()

    override fun getSearchLiveData(): LiveData<*> = getPagingLiveData()

    /** An observer that runs [body] with each value. */
    fun <T> lambda(kind: Int, body: (T) -> Unit) = Observer<T> { body(it) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val component = component()
        page.inMemoryDatabase = component.appInMemoryDatabaseProvider.get()
        page.appDatabase = component.appDatabaseProvider.get()
        page.personalPreferences = component.personalPreferencesProvider.get()
        page.organizationPreferences = component.organizationPreferencesProvider.get()
    }

    private fun component() =
        HiltComponentHolder.of(requireContext())

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = ViewModelFactory(component())

    fun handleNetworkState(state: NetworkState?) {
        page.footerAdapter.networkState = state ?: NetworkState.NOTHING
    }

    /** A failed search shows its message in the results' place. */
    fun handleErrorState(error: NetworkState?) {
        if (error != null) updateEmptyView(true, drawableRes = getErrorImageRes(error.code), text = error.message)
    }

    /** A search that found nothing shows the empty view. */
    fun handleMessageState(message: Boolean) = updateEmptyView(message)

    /** Opens a found account's details. */
    fun openAccountsDetails(account: PersonalAccountDetails) {
        PersonalAccountDetailsFragment().apply {
            arguments = bundleOf(
                "account_category_id" to account.categoryId,
                "account_details_raw" to account.id,
                "is_advance_search" to true
            )
        }.show(childFragmentManager, "personal_account_details")
    }

    /** Marks or unmarks a found account as favourite; offline this can't be done. */
    fun updateFavourite(accountId: String, enabled: Boolean) {
        if (page.viewModel.settingsHolder.offlineMode) {
            requireContext().showShortToast(getString(R.string.generic_message_unable_to_perform_the_action_in_offline_mode))
            return
        }
        page.viewModel.updateFavourite(accountId, enabled)
    }
}
