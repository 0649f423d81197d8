/*
 * Holds the personal categories paging state and rebuilds it for the current mode: offline mode
 * pages from the persistent database with an offline boundary callback, online mode pages from the
 * in-memory database with a callback that fetches from the personal service. Each build is posted
 * to stateLiveData, and the list, network, empty and error LiveData follow the latest build
 * through switchMap. handleBack chooses between refreshing the existing callback and rebuilding,
 * and updateCategoryDetails writes an edited category with its fields and account to the
 * persistent database.
 */
package app.personal.categories

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.map
import com.calvodex.pam360.util.NetworkState
import androidx.paging.toLiveData
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.data.db.SecureData
import com.calvodex.pam360.data.model.OfflinePersonalAccountDetails
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.data.model.TelnoVanDetails
import dagger.hilt.android.lifecycle.HiltViewModel
import di.CategoriesRepositoryFactory
import javax.inject.Inject
import offline.OfflineModeDelegate
import paging.BaseBoundaryCallback
import paging.OfflineBoundaryCallback
import personal.PersonalCategoriesBoundaryCallback
import personal.PersonalCategoriesDependencies
import app.util2.PagingState

@HiltViewModel
open class PersonalCategoriesViewModel @Inject constructor(
    val categoriesRepositoryFactory: CategoriesRepositoryFactory,
    val database: AppDatabase,
    val offlineModeDelegate: OfflineModeDelegate
) : ViewModel() {

    /**
     * Created once, on first use, which is the loadCategories call from init.
     */
    val dependencies: PersonalCategoriesDependencies by lazy {
        categoriesRepositoryFactory.create()
    }

    /**
     * Replaced as a whole on every loadCategories call rather than updated in place.
     */
    val stateLiveData = MutableLiveData<PagingState<TelnoVanDetails>>()

    /** Whether the current paging state was built in offline mode. */
    private var loadedOfflineMode = false

    /** The list's paging state, as its footer reads it. */
    val categoryListPagingState get() = stateLiveData

    /** The settings, and whether a search is open, as the footer reads them. */
    val appPreferences = MutableLiveData(offlineModeDelegate.settingsPreferences)
    val currentSearch get() = isSearchVisible

    val isSearchVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * switchMap re-subscribes each time a new paging state is posted, so observers always follow
     * the latest build's LiveData.
     */
    val categoryLiveData = stateLiveData.switchMap { it.pagedList }
    val titleLiveData = stateLiveData.switchMap { it.networkState }
    val emptyStateLiveData = stateLiveData.switchMap { it.emptyState }
    /**
     * The refresh state becomes a boolean that is true only for FAILED or NETWORK_ERROR.
     */
    val errorLiveData = stateLiveData.switchMap { it.refreshState }.map { it == NetworkState.FAILED || it == NetworkState.NETWORK_ERROR }
    init {
        // Runs at construction, so a paging state is already on its way before the fragment starts
        // observing.
        loadCategories()
    }

    fun loadCategories() {
        val dependencies = dependencies
        val appExecutors = dependencies.appExecutors
        val settingsPreferences = dependencies.offlineModeDelegate.settingsPreferences
        // Records the mode used for this build so handleBack can tell whether the current refresh
        // lambda belongs to an online callback.
        loadedOfflineMode = settingsPreferences.offlineMode

        val dataSourceFactory = if (settingsPreferences.offlineMode) {
            dependencies.appDatabase.getPersonalDao().getCategories("")
        } else {
            dependencies.appInMemoryDatabase.getSyncDao().getCategories()
        }

        val boundaryCallback = when (settingsPreferences.offlineMode) {
            true -> OfflineBoundaryCallback(appExecutors)
            false -> PersonalCategoriesBoundaryCallback(
                dependencies.personalService,
                dependencies.personalPreferences,
                dependencies.appInMemoryDatabase,
                dependencies.productVersionCompat.isCompatibleVersion(),
                appExecutors
            )
        }
        // The callback is reset before it is wired into the new paged list.
        boundaryCallback.reset()

        val pagedList = dataSourceFactory.toLiveData(
            BaseBoundaryCallback.PAGED_LIST_CONFIG,
            boundaryCallback = boundaryCallback
        )

        val category = PagingState(
            pagedList,
            boundaryCallback.networkState,
            boundaryCallback.refreshState,
            { boundaryCallback.refresh() },
            { boundaryCallback.retry() },
            null,
            boundaryCallback.isEmpty
        )
        // postValue sets the value later on the main thread, so stateLiveData.value can still hold
        // the previous state right after this returns.
        stateLiveData.postValue(category)
    }

    suspend fun updateCategoryDetails(
        categoryDetails: TelnoVanDetails,
        generalFields: List<TelnoVanDefaultField>,
        customFields: List<TelnoVanCustomField>,
        savedAccountDetails: PersonalAccountDetails
    ) {

        // priority is 1-based in list order, so three fields get 1, 2 and 3; apply mutates and
        // returns the same objects, so the caller's fields change too.
        val updatedGeneralFields = generalFields.mapIndexed { index, field ->
            field.apply {
                categoryId = categoryDetails.id
                priority = index + 1
            }
        }
        // Custom fields are numbered on their own, again starting from 1.
        val updatedCustomFields = customFields.mapIndexed { index, field ->
            field.apply {
                categoryId = categoryDetails.id
                priority = index + 1
            }
        }

        // The account is converted to its offline row, with the raw content wrapped in SecureData.
        val savedAccountDetails4Offline = OfflinePersonalAccountDetails(
            categoryId = categoryDetails.id,
            id = savedAccountDetails.id,
            tags = savedAccountDetails.tags,
            isFavourite = savedAccountDetails.isFavourite,
            raw = SecureData(savedAccountDetails.raw),
            sortField = savedAccountDetails.sortField,
        )

        // Category, both field lists and the account are handed to the DAO in a single update
        // call.
        database.getPersonalDao()
            .update(
                categoryDetails,
                updatedGeneralFields,
                updatedCustomFields,
                savedAccountDetails4Offline
            )
    }

    fun handleBack(){
        if(!offlineModeDelegate.settingsPreferences.offlineMode) {
            // Online with an online build calls that build's refresh; online with an offline
            // build, or with no state posted yet, leaves refresh null and rebuilds; offline always
            // rebuilds.
            val refresh = if (loadedOfflineMode) null else stateLiveData.value?.refresh
            if(refresh!=null) refresh.invoke() else loadCategories()
        }
        else loadCategories()
    }
}
