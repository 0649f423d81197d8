/*
 * Loads the CSR list for a screen and keeps it for filtering. On creation it calls the injected
 * service on the IO dispatcher. A success stores the full list in csrList, publishes it through
 * filteredCsrs and sets loaded. filterByDomainName narrows the cached csrList, so it only has data
 * after a successful fetch.
 */
package com.calvodex.pam360.ui.kmp.certificatesManagement.csr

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
import app.api.PkiApi as KmpService
import va.OfflineModeController
import offline.OfflineModeDelegate

@HiltViewModel
class CsrViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val kmpService: KmpService,
    offlineModeDelegate: OfflineModeDelegate
): ViewModel(),OfflineModeController by offlineModeDelegate {

    val csrs = MutableLiveData<List<CSRListDetail>>()
    var csrList: List<CSRListDetail> = emptyList()
    val filteredCsrs = MutableLiveData<List<CSRListDetail>>()
    var loaded = false

    init {
        fetchCsrs()
    }

    fun fetchCsrs() {
        // The fetch does not consult isOffline, unlike filterByDomainName.
        viewModelScope.launch(Dispatchers.IO) {
            // On an error result nothing is updated, so filteredCsrs and loaded keep their
            // previous values.
            when (val result = kmpService.fetchCsrList()) {
                is Response.Error -> {

                }

                is Response.Success -> {
                    // csrList is replaced before publishing, so later filters see the list just
                    // shown.
                    csrList = result.data.meta
                    filteredCsrs.i(csrList)
                    loaded = true
                }
            }
        }
    }

    /**
     * Case-sensitive substring match, where an empty query returns every CSR. In offline mode
     * filteredCsrs is left unchanged.
     */
    fun filterByDomainName(domainName: String) {
        if (!isOffline()) {
            filteredCsrs.i(csrList.filter {
                it.domainName.contains(domainName)
            })
        }
    }

}
