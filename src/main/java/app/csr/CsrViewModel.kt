/*
 * Holds the CSR list for CsrFragment and a domain-filtered copy, both exposed as LiveData. Loading
 * starts from init and again on each loadDetails call, on the IO dispatcher. filterByDomain
 * narrows csrList into filteredDetailsLiveData.
 */
package app.csr

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.data.model.CSRListDetail
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.telnovan.SuspendTask
import com.calvodex.pam360.util.NetworkState
import offline.OfflineModeDelegate
import app.api.PkiApi

@HiltViewModel
class CsrViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val repository: PkiApi,
    val offlineModeDelegate: OfflineModeDelegate
) : ViewModel() {

    var csrList: List<CSRListDetail> = emptyList()
    val csrs = MutableLiveData<List<CSRListDetail>>()
    val filteredDetailsLiveData = MutableLiveData<List<CSRListDetail>>()
    val networkState = MutableLiveData<NetworkState>()

    var searchActive: Boolean = false

    init {

        loadDetails()
    }

    fun loadDetails() {
        // Each call launches a separate coroutine in viewModelScope, which is cancelled when the
        // view model is cleared.
        viewModelScope.launch(Dispatchers.IO, block = SuspendTask(this, null, 27))
    }

    fun filterByDomain(domainName: String) {
        // Filtering is skipped in offline mode
        if (offlineModeDelegate.settingsPreferences.offlineMode) return

        // Example: a domainName of "Mail.Example.com" matches the query "example", and an empty
        // query matches every entry.
        val filteredList = csrList.filter {
            it.domainName.contains(domainName, ignoreCase = true)
        }
        filteredDetailsLiveData.value = filteredList
    }
}
