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
import offline.OfflineModeDelegate
import app.api.PkiApi

/**
 * Loads once when created and keeps the full list so filtering needs no new request.
 */
@HiltViewModel
class CsrViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val kmpService: PkiApi,
    val offlineModeDelegate: OfflineModeDelegate
) : ViewModel() {

    var allDetails: List<CSRListDetail> = emptyList()
    val detailsLiveData = MutableLiveData<List<CSRListDetail>>()
    val filteredDetailsLiveData = MutableLiveData<List<CSRListDetail>>()

    var searchActive: Boolean = false

    init {

        loadDetails()
    }

    fun loadDetails() {
        // Runs on the IO dispatcher, so results are published with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            if (offlineModeDelegate.settingsPreferences.offlineMode) {
                // Offline mode - no data
                allDetails = emptyList()
                detailsLiveData.postValue(allDetails)
            } else {
                // Online mode - fetch from API
                allDetails = kmpService.getCsrDetails().mapNotNull { it.fromKMP() }
                detailsLiveData.postValue(allDetails)
            }
        }
    }

    /**
     * Must be called on the main thread because it sets value directly. An empty query matches
     * every entry. In offline mode the last filtered list stays as it was.
     */
    fun filterByDomain(domainName: String) {
        // Filtering is skipped in offline mode
        if (offlineModeDelegate.settingsPreferences.offlineMode) return

        val filteredList = allDetails.filter {
            it.domainName.contains(domainName, ignoreCase = true)
        }
        filteredDetailsLiveData.value = filteredList
    }
}
