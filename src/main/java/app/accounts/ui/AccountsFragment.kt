/*
 * Shows the accounts of one resource in a list with a footer. It wires the header buttons, the
 * search field and the view model's LiveData into the views. onViewCreated reads the resource name
 * and filter from the arguments, so those must be set first. It then hides both the list and the
 * empty view until the observers fill them. openAccountDetails opens an AccountDetailSheet kept in
 * bottomSheet, whose custom-field edits come back through updateCustomField. Favourite toggles run
 * as a background task in the view model's scope.
 */
package app.accounts.ui

import app.footer.FooterAdapter
import app.telnovan.CountPromptProvider
import adapters.ObserverWrapper
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.data.model.AccountMeta
import app.branding.ServerApiHelper as NetworkUtil
import common.BackPressHandler
import databinding.FragmentAccountsBinding
import extensions.ViewExtensions
import favourites.FavouriteToggleTask
import groups.ResourceGroupsHolder
import h7.q_2
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sheets.AccountDetailSheet
import app.util2.ProductVersionCompat
import util.ViewUtils

class AccountsFragment : BaseFragment(1), BackPressHandler,
    AccountDetailsCallback,
    AccountsActionListener {

    @Inject
    lateinit var resourceGroupsHolder: ResourceGroupsHolder

    @Inject
    lateinit var database: AppInMemoryDatabase

    @Inject
    lateinit var networkUtil: NetworkUtil

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    lateinit var binding: FragmentAccountsBinding
    lateinit var accountsAdapter: AccountsAdapter
    lateinit var footerAdapter: FooterAdapter
    lateinit var resourceViewType: ResourceFilter
    lateinit var resourceName: String
    var hasLoaded = false
    var hasRefreshed = false
    /**
     * Holds the last details sheet opened, so a second open is refused while it shows and
     * custom-field saves reach its view model.
     */
    var bottomSheet: AccountDetailSheet? = null
    val viewModelLazy: Lazy<Any?> = lazy(jf.c_2(this, this, 1))
    /**
     * Lazy returns the same object on every access, so the click listener reuses one
     * ResourceDetailSheet instead of making one per tap.
     */
    val detailSheetLazy: Lazy<Any?> = lazy(mg.c_2(13))

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflated = DataBindingUtil.inflate<FragmentAccountsBinding>(inflater, R.layout.fragment_accounts, group, false)
        binding = inflated
        return inflated.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val args = arguments
        if (args != null) {
            args.getString("arg_resource_id")!!
            resourceName = args.getString("arg_resource_name")!!
            resourceViewType = args.getSerializable("arg_resource_view_type")!! as ResourceFilter
        }
        val accountsBinding = binding
        // resourceName is lateinit, so without arguments this line throws; the fragment must be
        // created with arg_resource_name set.
        accountsBinding.tvResourceName.text = resourceName
        // Both list and empty view start hidden; showEmptyState later makes one of them visible.
        accountsBinding.accountsRecyclerView.visibility = View.GONE
        accountsBinding.layEmptySearchView.root.visibility = View.GONE
        accountsBinding.swipeToRefresh.setOnRefreshListener(a0.j_2(this, 23))
        // Each button gets its own listener, and its clickId picks the action: 0 back, 1 search, 2
        // the resource detail sheet.
        accountsBinding.backButton.setOnClickListener(AccountsClickListener(this, 0))
        accountsBinding.searchView.setOnClickListener(AccountsClickListener(this, 1))
        accountsBinding.accountsOptionView.setOnClickListener(AccountsClickListener(this, 2))
        val searchField = accountsBinding.searchField
        ViewExtensions.setEndDrawableAction(
            searchField,
            resources.getDrawable(R.drawable.ic_close, null),
            AccountsFragmentCallback(this, 1)
        )
        accountsAdapter = AccountsAdapter(this)
        footerAdapter = CountPromptProvider(8, this)
        val recyclerView = binding.accountsRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = ViewExtensions.withFooter(accountsAdapter, footerAdapter)
        val viewModel = getViewModel()
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and do not pile up when the view is made again.
        viewModel.accounts.observe(viewLifecycleOwner, ObserverWrapper(18, AccountsObserverCallback(this, viewModel, 1)))
        viewModel.loadState.observe(viewLifecycleOwner, ObserverWrapper(18, AccountsObserverCallback(this, viewModel, 2)))
        viewModel.emptyState.observe(viewLifecycleOwner, ObserverWrapper(18, AccountsFragmentCallback(this, 2)))
        viewModel.refreshState.observe(viewLifecycleOwner, ObserverWrapper(18, AccountsObserverCallback(this, viewModel, 3)))
        viewModel.isSearchMode.observe(viewLifecycleOwner, ObserverWrapper(18, AccountsFragmentCallback(this, 3)))
        viewModel.favouriteState.observe(viewLifecycleOwner, ObserverWrapper(18, AccountsFragmentCallback(this, 0)))
        viewModel.messageEvent.observe(viewLifecycleOwner, ObserverWrapper(18, AccountsObserverCallback(this, viewModel, 0)))
    }

    override fun onBackPressed(): Boolean {
        // While search is showing, back leaves search mode and returns true; it returns false only
        // when search is hidden.
        if (binding.searchContainer.visibility == View.VISIBLE) {
            ViewUtils.hideKeyboard(binding.searchField)
            getViewModel().isSearchMode.postValue(false)
            return true
        }
        // Tells the calling screen that the favourites list has changed
        if (resourceViewType == ResourceFilter.FAVOURITEPASSWORD && getViewModel().isFavouriteChanged) {
            requireActivity().setResult(10010)
        }
        return false
    }

    /**
     * Casts the lazy value, so the first call creates the view model. The viewModel property below
     * gets the JVM getter name footerViewModel because its default getter name would clash with
     * this function.
     */
    fun getViewModel(): AccountsListViewModel = viewModelLazy.value as AccountsListViewModel

    /** The view model and database under the names that the footer reads. */
    @get:JvmName("footerViewModel")
    val viewModel get() = getViewModel()
    val appInMemoryDatabase get() = database

    /**
     * Opens an account's details sheet, with what the list's reply told of the resource: its
     * name and id, whether it is a file store, whether it has a DNS name to connect to, and whether it
     * is a web site (TOTP).
     */
    /** Saves an edited custom field of the open sheet's account through its view model, which then shows the details again. */
    override fun updateCustomField(customFieldValue: String, accountId: String?, passwordId: String?, resourceId: String?, customFieldColumnName: String) {
        // Does nothing if no sheet was opened. The sheet's own resourceId is sent, not the
        // resourceId argument, and a null accountId throws.
        bottomSheet?.let { it.getViewModel().updateCustomField(it.resourceId, accountId!!, customFieldColumnName, customFieldValue) }
    }

    override fun openAccountDetails(account: AccountMeta) {
        // A second call while the previous sheet is still added is ignored, so two sheets never
        // stack.
        if (bottomSheet?.isAdded == true) return
        // The resource details may not have loaded yet, and then all three flags are false. For
        // example, a null resource gives !null.isNullOrBlank() = false for the DNS flag.
        val resource = getViewModel().resourceDetails.value
        val arguments = androidx.core.os.bundleOf(
                "argument_account_meta" to getViewModel().gsonUtil.gson().toJson(account),
                "argument_resource_name" to resourceName,
                "argument_resource_id" to arguments!!.getString("arg_resource_id"),
                "argument_is_resource_file_type" to (resource?.resourceType == com.calvodex.pam360.util.ResourceType.FILE_STORE),
                "argument_is_dns_configured" to !resource?.dnsName.isNullOrBlank(),
                "argument_is_totp_supported_by_resource" to (resource?.resourceType == com.calvodex.pam360.util.ResourceType.WEB_SITE_ACCOUNTS)
            )
        // A new sheet is made each time and replaces bottomSheet, so updateCustomField targets the
        // latest one.
        bottomSheet = AccountDetailSheet().also { it.arguments = arguments; it.show(childFragmentManager, "account_details") }
    }

    override fun setAccountFavourite(
        position: Int,
        isFav: Boolean
    ) {
        // In offline mode no toggle is attempted, and a message is shown instead.
        if (!getViewModel().preferenceProvider.settingsPreferences.offlineMode) {
            val viewModel = getViewModel()
            val differ = accountsAdapter.e as h7.c_2
            // Reads the adapter's g and falls back to f when g is null; if both are null, the !!
            // below throws.
            var list = differ.g as h7.k?
            if (list == null) {
                list = differ.f as h7.k?
            }
            val currentList = list!!
            // position indexes the list as read here, so it must match the row the adapter showed.
            val accountId = ((if (!currentList.m()) q_2(currentList) else currentList).get(position) as AccountMeta).accountId
            // The toggle runs on Dispatchers.IO in viewModelScope, so leaving the view does not
            // cancel it; only clearing the view model does.
            viewModel.viewModelScope.launch(Dispatchers.IO) { FavouriteToggleTask(viewModel, accountId, isFav, null)(this) }
            return
        }
        val activity = requireActivity()
        val message = resources.getString(R.string.generic_message_unable_to_perform_the_action_in_offline_mode)
        ViewUtils.showMessage(activity, message)
    }

    fun showEmptyState(
        isEmpty: Boolean,
        emptyMessage: String? = null,
        image: Drawable? = null
    ) {
        val accountsBinding = binding
        val emptyState = accountsBinding.layEmptySearchView
        // The empty view and the list are set to opposite visibility, so exactly one is shown.
        emptyState.root.visibility = if (isEmpty) View.VISIBLE else View.GONE
        accountsBinding.accountsRecyclerView.visibility = if (!isEmpty) View.VISIBLE else View.GONE
        // When isEmpty is false, the old message and image stay set and are only hidden.
        if (isEmpty) {
            // A given message wins; otherwise the text depends on search mode. For example,
            // showEmptyState(true) while searching gives the search no-data text and
            // no_search_image.
            emptyState.emptyMessage.text =
                emptyMessage
                    ?: getString(
                        if (getViewModel().isSearchMode.value == true) {
                            R.string.accounts_activity_search_no_data
                        } else {
                            R.string.accounts_activity_no_data
                        }
                    )
            // A given image is used, and the return skips the default image choice.
            if (image != null) {
                emptyState.emptyImage.setImageDrawable(image)
                return
            }
            emptyState.emptyImage.setImageResource(
                if (getViewModel().isSearchMode.value == true) {
                    R.drawable.no_search_image
                } else {
                    R.drawable.no_data_image
                }
            )
        }
    }
}
