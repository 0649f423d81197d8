/*
 * Loads the certificate list for a screen and keeps it for filtering. On creation it asks the
 * injected service for certificates on the IO dispatcher, unless the delegated
 * OfflineModeController reports offline mode. A successful fetch stores the full list in certList,
 * then publishes it through filteredCerts and LOADED through networkState. Filtering reads
 * certList, so it only narrows data from an earlier successful fetch.
 */
package com.calvodex.pam360.ui.kmp.certificatesManagement.certificates

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CertMeta
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.util.NetworkState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.HttpURLConnection
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import oc.clearLiveData
import app.api.PkiApi as KmpService
import va.OfflineModeController
import offline.OfflineModeDelegate

@HiltViewModel
class CertsViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val kmpService: KmpService,
    loginPreferences: LoginPreferences,
    offlineModeDelegate: OfflineModeDelegate,
) : ViewModel(), OfflineModeController by offlineModeDelegate {

    /**
     * Outcome of the last fetch: the service's error state, LOADED on success, or NETWORK_ERROR
     * carrying the offline prompt.
     */
    val networkState = MutableLiveData<NetworkState>()
    /**
     * Unfiltered result of the last successful fetch, and the source for filterByCommonName; it
     * stays empty until a fetch succeeds.
     */
    var certList: List<CertMeta> = emptyList()
    val filteredCerts = MutableLiveData<List<CertMeta>>()
    /**
     * Only set to true after a success, and nothing here resets it, so a later failure leaves it
     * true.
     */
    var loaded = false

    init {
        fetchCerts()
    }

    fun fetchCerts() {
        val offline = isOffline()
        if (!offline) {
            viewModelScope.launch(Dispatchers.IO) {
                when (val result = kmpService.fetchCerts()) {
                    is Response.Error -> {
                        networkState.i(result.networkState)
                    }

                    is Response.Success -> {
                        // certList is replaced before filteredCerts is published, so a filter run
                        // after that emission works on the same list.
                        certList = result.data.meta
                        filteredCerts.i(certList)
                        loaded = true
                        networkState.i(NetworkState.LOADED)
                    }
                }
            }
        } else if (offline) {
            // Offline clears only the displayed list; certList keeps any earlier data.
            filteredCerts.clearLiveData()
            // The offline prompt text and a 404 code are set on NETWORK_ERROR before it is
            // published, so observers can show that message.
            networkState.i(NetworkState.NETWORK_ERROR.apply {
                message = context.getString(R.string.certs_fragment_offline_prompt)
                code = HttpURLConnection.HTTP_NOT_FOUND
            })
        }
    }

    /**
     * Case-sensitive substring match: "Web" matches "WebServer" but not "webserver", and an empty
     * query matches every certificate. In offline mode the call does nothing, and filteredCerts
     * keeps its value.
     */
    fun filterByCommonName(commonName: String) {
        if (!isOffline()) {
            filteredCerts.i(certList.filter {
                it.commonName.contains(commonName)
            })
        }
    }

}
