/*
 * Acts as a single LiveData observer for PersonalAccountsViewModel, with caseIndex choosing which
 * stream it handles and how value is cast: a paged list, a network state, a query string or a
 * category. A caseIndex that does not fit the observed value's type fails with ClassCastException
 * on the first change.
 */
package app.telnovan

import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.TelnoVanDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PersonalAccountsObserver(
    private val viewModel: PersonalAccountsViewModel,
    private val caseIndex: Int
) : Observer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        val viewModel: PersonalAccountsViewModel = this@PersonalAccountsObserver.viewModel
        when (caseIndex) {
            0 -> {
                val pagedList = value as PagedList<TelnoVanDetails>
                viewModel.selectedCategory.let { categoryDetails ->
                    if (categoryDetails.value == null) {
                        // postValue hands the value to the main thread later, so the null check
                        // can pass again before an earlier post lands.
                        categoryDetails.postValue(pagedList.firstOrNull())
                    }
                }
            }
            1 ->
                viewModel.networkState.postValue(
                    value as NetworkState
                )
            2 -> {
                val queryValue = value as String
                if (viewModel.selectedCategory.value != null && queryValue.isNotBlank()) {
                    // Unlike the fragment's query observer, this passes only the query to
                    // loadAccounts, not the selected category.
                    viewModel.searchResults.value = viewModel
                        .repository
                        .value
                        .loadAccounts(queryValue)
                }
            }
            else ->
                (value as TelnoVanDetails?)?.apply {
                    // A null category is ignored. Fields are then composed on the IO dispatcher
                    // for selectedCategory's current value, which may differ from the value just
                    // received.
                    viewModel.repository.value.categoryId = this.id
                    viewModel.selectedCategory.value?.let { selectedCategory: TelnoVanDetails ->
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            viewModel.composeCategoryFields(selectedCategoryDetails = selectedCategory)
                        }
                    }
                }
        }
    }
}
