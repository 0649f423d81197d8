/*
 * Builds a paged list of categories and exposes its parts as LiveData, and saves a category with
 * its fields and an account to the offline database. loadCategories picks a data source and a
 * loader by the repository holder's offline mode, hands the loader to paging as the boundary
 * callback, and stores the result in uiState. The four public streams follow whichever state was
 * stored last. retry and cancelRetry act on the loader held in that state.
 */
package com.calvodex.pam360.ui.personal.categories

import ab.OnlineCategoriesLoader
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.toLiveData
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.data.db.SecureData
import com.calvodex.pam360.data.model.OfflinePersonalAccountDetails
import com.calvodex.pam360.data.model.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.data.model.TelnoVanDetails
import ka.CategoriesRepositoryFactory
import oc.CategoriesUiState
import va.OfflineModeController
import offline.OfflineModeDelegate
import wa.DefaultKeyProvider
import xa.CategoriesLoader
import xa.OfflineCategoriesLoader

open class PersonalCategoriesViewModel(
    private val categoriesRepositoryFactory: CategoriesRepositoryFactory,
    private val database: AppDatabase,
    private val offlineModeDelegate: OfflineModeDelegate
) : ViewModel(), OfflineModeController by offlineModeDelegate {

    private val uiState = MutableLiveData<CategoriesUiState>()
    /**
     * Built on first access; loadCategories, called from init, is that first access, so the
     * repository exists from construction on.
     */
    private val dataHolder = lazy {
        categoriesRepositoryFactory.create(viewModelScope)
    }
    private val pendingEvent = MutableLiveData<Any>()

    /**
     * Each switchMap re-subscribes to the matching stream of the newest CategoriesUiState, so a
     * reload swaps all four sources together.
     */
    val categoriesList = Transformations.switchMap(uiState) { it.list }

    val networkState = Transformations.switchMap(uiState) { it.networkState }

    val refreshState = Transformations.switchMap(uiState) { it.refreshState }

    val isEmpty = Transformations.switchMap(uiState) { it.isEmpty }

    init {
        loadCategories()
    }

    open fun loadCategories() {
        val holder = dataHolder.value
        val dataSourceFactory = if (holder.isOfflineMode()) {
            holder.offlineDatabase.offlineDao().searchCategories("")
        } else {
            holder.organizationDatabase.organizationDao().getAllCategories()
        }
        // Offline mode pages from the local copy, online mode fetches from the server
        val loader: CategoriesLoader = when (holder.isOfflineMode()) {
            true -> OfflineCategoriesLoader(holder.coroutineScope)
            false -> OnlineCategoriesLoader(
                holder.personalService,
                holder.personalPreferences,
                holder.organizationDatabase,
                (holder.keyProvider as DefaultKeyProvider).getKey(),
                holder.coroutineScope
            )
        }
        // Initialized before toLiveData hands it to paging as the boundary callback, which calls
        // into it when the list runs out of loaded items.
        loader.initialize()
        val pagedList = dataSourceFactory.toLiveData(
            CategoriesLoader.PAGED_LIST_CONFIG,
            boundaryCallback = loader
        )
        // Setting value needs the main thread; it also drops the previous loader's streams from
        // the four public LiveData.
        uiState.value = CategoriesUiState(
            pagedList,
            loader.networkState,
            loader.refreshState,
            { loader.retry() },
            { loader.reset() },
            loader.isEmpty
        )
    }

    suspend fun saveCategory(
        category: TelnoVanDetails,
        defaultFields: List<TelnoVanDefaultField>,
        customFields: List<TelnoVanCustomField>,
        account: PersonalAccountDetails
    ) {
        // apply changes the given field objects in place and returns them; priorities follow list
        // order from 1, so fields [a, b, c] get 1, 2 and 3, each tagged with the category's id.
        val defaultFieldsUpdated =
            defaultFields.mapIndexed { index, field -> field.apply {
                categoryId = category.id
                priority = index + 1
            }
        }
        val customFieldsUpdated =
            customFields.mapIndexed { index, field -> field.apply {
                categoryId = category.id
                priority = index + 1
            }
        }
        // The account is tied to the same category id, with its raw content wrapped in SecureData.
        val accountUpdated = OfflinePersonalAccountDetails(
            category.id,
            account.id,
            account.tags,
            account.isFavourite,
            SecureData(account.raw),
            account.sortField
        )
        database.offlineDao().insertCategory(
            category,
            defaultFieldsUpdated,
            customFieldsUpdated,
            accountUpdated
        )
    }

    /**
     * Online with a stored state, asks the current loader to retry and stops; offline, or before
     * any state exists, rebuilds everything through loadCategories. Offline mode here comes from
     * the delegate, while loadCategories reads it from the repository holder.
     */
    fun retry() {
        if (!isOfflineMode()) {
            uiState.value?.retryData?.let {
                it()
                return
            }
        }
        loadCategories()
    }

    /**
     * Does nothing until a state has been stored.
     */
    fun cancelRetry() {
        uiState.value?.resetData?.invoke()
    }
}
