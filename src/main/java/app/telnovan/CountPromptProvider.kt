/*
 * Supplies the list footer of one of many list screens with an item count, a retry action and an
 * "all shown" message; kind chooses the owner's type, and owner is cast to that type on every
 * call. loadItemCount suspends to produce the count, either by reading the size of a view model
 * list or an adapter or by running a block through Room's performSuspending. retry re-invokes the
 * refresh callback held in the owner's latest paging state, and getShownPrompt turns a count into
 * a localized message. A kind paired with an owner of another type fails at the cast, and kind 11
 * means PersonalCategoriesFragment in all three methods, reached through the else branches of
 * loadItemCount and getShownPrompt.
 */
package app.telnovan

import androidx.room.util.performSuspending
import app.accounts.ui.AccountsFragment
import app.search.AdvancedSearchFragment
import app.ui.dispatch.PersonalCategoriesFragmentB
import app.certs.CertsFragment
import app.csr.CsrFragment
import app.database.ConnectionBlock
import app.database.dao.CountBlock
import app.footer.FooterAdapter
import passwordrequest.ui.PasswordRequestsFragment
import telnovan.PersonalAccountsController
import app.personal.categories.PersonalCategoriesFragment
import app.resourcegroups.ResourceGroupsFragment
import ui.resource.ResourceListFragment
import app.ui.lambda.SshKeysFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.PasswordRequestStatus
import com.calvodex.pam360.core.preferences.SettingsPreferences

/**
 * owner is stored as Any and cast on each call, so the provider keeps a reference to that fragment
 * or controller for as long as it lives.
 */
class CountPromptProvider(val kind: Int, val owner: Any) : FooterAdapter() {

    init {
        // networkState starts as NOTHING before any count is loaded.
        networkState = NetworkState.NOTHING
    }

    /**
     * Database-backed kinds run their block through performSuspending as read-only and outside a
     * transaction; list-backed kinds count a null list as 0, e.g. a null secrets value gives 0 and
     * three certificates give 3.
     */
    override suspend fun loadItemCount(): Int = when (kind) {
        9 -> with(owner as PersonalAccountsController) {
            performSuspending(inMemoryDatabase.personalDao().database, true, false, CountBlock(1))
        }
        1 -> with(owner as PersonalCategoriesFragmentB) {
            // Offline mode is re-read from the preferences on every call and switches counting to
            // the offline personal DAO's database instead of the in-memory one.
            if ((viewModel.appPreferences.value as SettingsPreferences).offlineMode) performSuspending(database.offlinePersonalDao().database, true, false, ConnectionBlock(8))
            else performSuspending(inMemoryDatabase.personalDao().database, true, false, CountBlock(0))
        }
        0 -> with(owner as PersonalAccountsFragment) {
            performSuspending(inMemoryDatabase.personalDao().database, true, false, ConnectionBlock(29))
        }
        2 -> with(owner as CertsFragment) {
            viewModel.secrets.value?.size ?: 0
        }

        3 -> with(owner as ResourceListFragment) {
            val resourceDao = database.getResourceDao()
            // Which mapper count is returned depends on isResourceGroupResources at the moment of
            // the call.
            if (isResourceGroupResources) resourceDao.getResourceGroupResourceMappersCount()
            else resourceDao.getEnterpriseResourceMappersCount()
        }
        4 -> with(owner as ResourceGroupsFragment) {
            // Kind 4 reports what the adapter currently holds rather than querying a database.
            resourceGroupsAdapter.itemCount
        }

        5 -> with(owner as CsrFragment) {
            viewModel.csrs.value?.size ?: 0
        }
        6 -> with(owner as SshKeysFragment) {
            viewModel.sshKeys.value?.size ?: 0
        }
        // Each tab counts its own list: Open the requests awaiting a decision, Check-in the ones to
        // check in; any other status counts them all.
        7 -> with(owner as PasswordRequestsFragment) {
            when (requestStatus) {
                PasswordRequestStatus.CHECK_IN -> viewModel.checkedInPR.value?.size ?: 0
                PasswordRequestStatus.PENDING -> viewModel.pendingPR.value?.size ?: 0
                else -> viewModel.allPR.value?.size ?: 0
            }
        }
        8 -> with(owner as AccountsFragment) {
            performSuspending(appInMemoryDatabase.accountDao().database, true, false, ConnectionBlock(6))
        }
        10 -> with(owner as AdvancedSearchFragment) {
            performSuspending(inMemoryDatabase.resourceDao().database, true, false, CountBlock(3))
        }
        else -> with(owner as PersonalCategoriesFragment) {
            if ((viewModel.appPreferences.value as SettingsPreferences).offlineMode) performSuspending(database.offlinePersonalDao().database, true, false, ConnectionBlock(8))
            else performSuspending(inMemoryDatabase.personalDao().database, true, false, CountBlock(0))
        }
    }

    /**
     * Listed kinds call the latest paging state's refresh callback and skip the call if the state
     * or its callback is null; kinds 2, 4, 5, 6 and 7 have no branch, so retry does nothing for
     * them.
     */
    override fun retry() {
        when (kind) {
            11 -> (owner as PersonalCategoriesFragment).viewModel.categoryListPagingState.value?.refresh?.invoke()
            1 -> (owner as PersonalCategoriesFragmentB).viewModel.categoryListPagingState.value?.refresh?.invoke()
            0 -> (owner as PersonalAccountsFragment).viewModel.accountListPagingState.value?.refresh?.invoke()

            3 -> (owner as ResourceListFragment).resourceViewModel.pagingStatus.value?.refresh?.invoke()

            9 -> (owner as PersonalAccountsController).viewModel.accountListPagingState.value?.refresh?.invoke()

            8 -> (owner as AccountsFragment).viewModel.pagingStatus.value?.refresh?.invoke()
            10 -> (owner as AdvancedSearchFragment).viewModelDelegate.value.pagingStatus.value?.refresh?.invoke()
        }
    }

    /**
     * Plural branches pass i both as the quantity that picks the plural form and as the format
     * argument, so in English i = 1 picks the singular text showing 1 and i = 12 picks the other
     * form showing 12.
     */
    override fun getShownPrompt(i: Int): String = when (kind) {
        1 -> with(owner as PersonalCategoriesFragmentB) {
            // For kind 1 only a currentSearch of exactly false shows the count, so true or null
            // shows the search prompt; the else branch instead shows the count unless the value is
            // exactly true.
            if (viewModel.currentSearch.value == false) resources.getQuantityString(R.plurals.personal_categories_fragment_all_categories_shown_prompt, i,
                i)
            else getString(R.string.personal_categories_fragment_all_categories_for_search_shown_prompt)
        }
        9 -> with(owner as PersonalAccountsController) {
            // A null isCurrentSearchSome counts as not searching and gives the count prompt.
            if (viewModel.isCurrentSearchSome.value == true) getString(R.string.personal_accounts_fragment_all_accounts_for_search_shown_prompt)
            else resources.getQuantityString(R.plurals.personal_accounts_fragment_all_accounts_shown_prompt, i,
                i)
        }
        0 -> with(owner as PersonalAccountsFragment) {
            resources.getQuantityString(R.plurals.personal_accounts_fragment_all_accounts_shown_prompt, i,
                i)
        }

        2 -> with(owner as CertsFragment) {
            resources.getQuantityString(R.plurals.certs_fragment_all_certificates_shown_prompt, i,
                i)
        }
        3 -> with(owner as ResourceListFragment) {
            resources.getQuantityString(R.plurals.resource_fragment_all_resources_shown_prompt, i,
                i)
        }
        4 -> with(owner as ResourceGroupsFragment) {
            resources.getQuantityString(R.plurals.resource_groups_fragment_all_resource_groups_shown_prompt, i,
                i)
        }
        5 -> with(owner as CsrFragment) {
            resources.getQuantityString(R.plurals.csr_fragment_all_csr_shown_prompt, i,
                i)
        }

        6 -> with(owner as SshKeysFragment) {
            resources.getQuantityString(R.plurals.ssh_keys_fragment_all_keys_shown_prompt, i,
                i)
        }

        7 -> with(owner as PasswordRequestsFragment) {
            // Kind 7 uses a plain string with i as its format argument, so the wording does not
            // change with the count.
            getString(R.string.password_request_fragment_all_requests_shown_prompt, i)
        }
        8 -> with(owner as AccountsFragment) {
            // Kind 8 takes search mode from the adapter's isSearch flag rather than a view model,
            // and the search prompt carries no count.
            if (accountsAdapter.isSearch) resources.getString(R.string.accounts_activity_all_accounts_for_search_shown_prompt)
            else resources.getQuantityString(R.plurals.accounts_activity_all_accounts_shown_prompt, i,
                i)
        }

        10 -> with(owner as AdvancedSearchFragment) {
            // Kind 10 reuses the resource list prompt of kind 3.
            resources.getQuantityString(R.plurals.resource_fragment_all_resources_shown_prompt, i,
                i)
        }
        else -> with(owner as PersonalCategoriesFragment) {
            if (viewModel.currentSearch.value == true) getString(R.string.personal_categories_fragment_all_categories_for_search_shown_prompt)
            else resources.getQuantityString(R.plurals.personal_categories_fragment_all_categories_shown_prompt, i,
                i)
        }
    }
}
