/*
 * Feeds the view model's mediator. A new column choice or a new non-empty query starts a search,
 * and the mediator's value becomes the repository's Resource for that search.
 */
package app.search

import androidx.lifecycle.MediatorLiveData
import app.resource.Resource
import com.calvodex.pam360.data.model.AdvancedSearchFilter

class SearchQueryObserver(
  private val viewModel: AdvancedSearchViewModel,
  private val searchResults: MediatorLiveData<Resource<*>>
) {

  init {
    // Observe resource change
    searchResults.addSource(this.viewModel.resourceSource, {
      // A column change re-runs the current query, but only if a non-empty one has been typed.
      this.viewModel.filterSource.value?.let { filterValue ->
        if (filterValue.isNotEmpty()) {
          onSearchQueryUpdate(filterValue)
        }
      }
    })

    // Observe query change
    searchResults.addSource(this.viewModel.filterSource, {
      if (it.isNotEmpty()) {
        onSearchQueryUpdate(it)
      }
    })
  }

  private fun onSearchQueryUpdate(query: String) {
    // With no column chosen, nothing is searched. The query is set on what copy() returns, and the
    // column and query then go to the repository as an AdvancedSearchFilter.
    val currentAppliedFilter = (viewModel.resourceSource.value?.copy() ?: return)
    currentAppliedFilter.searchText = query
    searchResults.value = viewModel.lazyFilters.value.loadResources(
      filter = AdvancedSearchFilter(
        currentAppliedFilter.searchColumn,
        currentAppliedFilter.searchColumnDisplayName,
        currentAppliedFilter.searchType
      ).apply {
        searchValue = currentAppliedFilter.searchText
      }
    )
  }
}
