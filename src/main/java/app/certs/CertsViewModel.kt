/*
 * Holds the certificate list state that CertsFragment shares. networkState carries loading and
 * error status, certificates holds the rows shown, and certificateList is the unfiltered source
 * that filterCerts narrows. Loading starts at construction and again on each loadCerts call, and
 * offline mode makes no request.
 */
package app.certs

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CertMeta
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.preferences.LoginPreferences
import app.util.AvatarUtils
import app.api.PkiApi
import offline.OfflineModeDelegate
import app.telnovan.SuspendTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CertsViewModel(
    val context: Context,
    val repository: PkiApi,
    loginPreferences: LoginPreferences,
    val offlineModeDelegate: OfflineModeDelegate
) : ViewModel() {

    val networkState: MutableLiveData<NetworkState> = MutableLiveData()

    val certificates: MutableLiveData<List<CertMeta>> = MutableLiveData()

    var certificateList: List<CertMeta> = emptyList()

    /** The shown certificates, under the name that the footer's count reads. */
    val secrets: MutableLiveData<List<CertMeta>> get() = certificates

    var searchActive: Boolean = false

    init {
        loadCerts()
    }

    fun loadCerts() {
        val offlineMode = offlineModeDelegate.settingsPreferences.offlineMode
        if (!offlineMode) {
            viewModelScope.launch(Dispatchers.IO, block = SuspendTask(this, null, 12))
        } else {
            // Offline mode clears the rows and posts NETWORK_ERROR with code 404 and the offline
            // prompt, the pair CertsStateObserver checks for.
            AvatarUtils.resetValue(certificates)
            val offlineState = NetworkState.NETWORK_ERROR
            offlineState.message = context.getString(R.string.certs_fragment_offline_prompt)
            offlineState.code = 404
            networkState.postValue(offlineState)
        }
    }

    fun filterCerts(query: String) {
        if (!offlineModeDelegate.settingsPreferences.offlineMode) {
            // Case-insensitive substring match on commonName: an empty query keeps every entry,
            // and "srv" keeps "Web-SRV-01".
            val filtered = certificateList.filter { it.commonName.contains(query, ignoreCase = true) }
            certificates.postValue(filtered)
        }
    }
}
