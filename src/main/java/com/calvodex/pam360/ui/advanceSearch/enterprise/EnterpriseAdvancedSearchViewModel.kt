/*
 * Loads the enterprise search result once in the background and derives filtered resource and
 * password lists from it. The load runs on an IO coroutine as the view model is built.
 * resourceFilter and passwordFilter hold the current choices, and filterLiveData joins them with
 * the loaded result, so resources, passwords, predefinedFilters and resourceTypeFilters all
 * recompute from one emission. Offline-mode calls go to the injected delegate.
 */
package com.calvodex.pam360.ui.advanceSearch.enterprise

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.AdvancedSearchFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import offline.OfflineModeDelegate
import offline.OfflineModeDelegateImpl
import resource.ResourceRepositoryFactory
import app.api.AccountApi as AccountService

/**
 * The context is only read while building allFilter's label and is not kept as a property.
 */
class EnterpriseAdvancedSearchViewModel(
    context: Context,
    private val accountService: AccountService,
    private val resourceRepositoryFactory: ResourceRepositoryFactory,
    private val offlineModeDelegate: OfflineModeDelegateImpl
) : ViewModel(), OfflineModeDelegate by offlineModeDelegate {

    /**
     * A Lazy object, not a delegate, so the repository is created when the init block first reads
     * value on the IO thread.
     */
    private val enterpriseSearchLoader = lazy { resourceRepositoryFactory.create() }

    // Filter that matches every resource; selected by default
    val allFilter = AdvancedSearchFilter(
        "ALL",
        context.getString(R.string.enterprise_advance_search_filter_all),
        "RESOURCE"
    )

    val enterpriseSearchResult = MutableLiveData<EnterpriseSearchResult>()

    val needToSyncSearchResults = MutableLiveData<Boolean>()

    val resourceFilter = MutableLiveData<AdvancedSearchFilter>().apply {
        value = allFilter
    }

    /**
     * Property initializers and init blocks run in declaration order, so the loader and
     * enterpriseSearchResult already exist here. The work runs off the main thread, so postValue
     * is used to hand the result to the main thread.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            enterpriseSearchResult.postValue(enterpriseSearchLoader.value.loadSearchResults())
        }
    }

    /**
     * Starts with no value, so filterLiveData stays silent until a password filter is set.
     */
    val passwordFilter = MutableLiveData<AdvancedSearchFilter>()

    /**
     * Emits only when a filter changes, pairing the current result with both filters. Nothing is
     * emitted until the result and both filters hold values.
     */
    val filterLiveData = MediatorLiveData<Pair<EnterpriseSearchResult, Pair<AdvancedSearchFilter, AdvancedSearchFilter>>>().apply {
        addSource(resourceFilter) { filter ->
            val result = enterpriseSearchResult.value
            val other = passwordFilter.value
            if (filter != null && result != null && other != null) value = Pair(result, Pair(filter, other))
        }
        addSource(passwordFilter) { filter ->
            val result = enterpriseSearchResult.value
            val other = resourceFilter.value
            if (filter != null && result != null && other != null) value = Pair(result, Pair(other, filter))
        }
    }

    /**
     * Yields null when the result has no resources, otherwise the list narrowed by the resource
     * filter.
     */
    val resources = filterLiveData.map { it.first.resources?.filterList(it.second.first) }

    val passwords = filterLiveData.map { it.first.passwords?.filterList(it.second.second) }

    val predefinedFilters = filterLiveData.map { it.first.predefinedFilterList }

    val resourceTypeFilters = filterLiveData.map { it.first.filters }

}
