package app.search

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.api.AccountApi as AccountService
import app.di.ResourceRepositoryFactory
import offline.OfflineModeDelegate
import app.resource.Resource
import app.result.SuccessResult
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.AdvancedSearchFilter
import app.util.ResourceNavigator
import dagger.hilt.android.qualifiers.ApplicationContext
import domain.search.DomainAdvancedSearchFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdvancedSearchViewModel
constructor(
  @ApplicationContext private val context: Context,
  private val accountService: AccountService,
  private val resourceRepositoryFactory: ResourceRepositoryFactory,
  val offlineModeDelegate: OfflineModeDelegate
) : ViewModel() {

  // The repository is created only on first search, not when the view model is built.
  val lazyFilters = lazy {
    resourceRepositoryFactory.getInstance()
  }

  val resourceStore = ResourceNavigator.getDefaultSearchFilter(context)
  private val query = MutableLiveData<String>()
  val queryData: LiveData<String> = query
  private val mutableFilter = MutableLiveData<Any?>()

  val resourceSource =
    MutableLiveData<DomainAdvancedSearchFilter>().apply { value = resourceStore }

  init {
    refreshFilters()
  }

  val filterSource = MutableLiveData<String>()

  // Reloads the results whenever the selected resource filter or the query changes
  val mediator = MediatorLiveData<Resource<*>>().apply {
    // Property initializers run in declaration order. SearchQueryObserver reads resourceSource and
    // filterSource during construction, so this must stay declared after both.
    SearchQueryObserver(this@AdvancedSearchViewModel, this)
  }

  // Each switchMap follows only the newest Resource, dropping the previous one's LiveData.
  val resultsData = mediator.switchMap(Resource<*>::getFilters)
  val offlineModeData = mediator.switchMap(Resource<*>::getCount)
  val networkStateData = mediator.switchMap(Resource<*>::getNetworkState)
  val searchHintData = mediator.switchMap(Resource<*>::fetchDynamicData)

  /** The current search's paging, whose refresh the footer's retry runs. */
  val pagingStatus = mediator.map { it.paging }

  /** The chosen column and the query under the names that the column sheet and the offline check (SwitchingFunction1 18) read. */
  val selectedFilter get() = resourceSource
  val resourceFilter get() = resourceSource
  val searchQuery get() = filterSource

  /** The server's search columns as the column sheet lists them. */
  val searchFilters: LiveData<List<DomainAdvancedSearchFilter>> = mutableFilter.map { result ->
    ((result as? SuccessResult<*>)?.data as? List<*>).orEmpty().filterIsInstance<AdvancedSearchFilter>()
      .map { DomainAdvancedSearchFilter(it.columnName, it.displayName, (it.searchType as String?).orEmpty()) }
  }
  val enterpriseSearchResult get() = searchFilters

  /** The columns' load as the column sheet shows it (SwitchingFunction1 21). */
  val filterNetworkState = mutableFilter.map { result ->
    when (result) {
      is SuccessResult<*> -> NetworkState.SUCCESS
      is app.result.ApiError -> NetworkState.ERROR.apply { message = result.message }
      is app.result.NetworkFailure -> NetworkState.NO_INTERNET.apply { message = result.message }
      else -> NetworkState.LOADING
    }
  }

  /** Fired after the offline check changes the column, so the sheet marks the new one. */
  val needToSyncSearchResults get() = offlineModeDelegate.getRefreshEvent()

  fun refreshFilters() {
    // The network call runs on IO, which is why the result is posted instead of set.
    viewModelScope.launch(Dispatchers.IO) {
      updateSessionFilters()
    }
  }

  private suspend fun updateSessionFilters() {
    try {
      // On failure, mutableFilter keeps its previous value.
      mutableFilter.postValue(accountService.getAdvancedSearchFilters())
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }
}
