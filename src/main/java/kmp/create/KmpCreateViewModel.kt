/*
 * Holds create-form state that outlives configuration changes: the request status and the selected
 * indexes into each option list. Hilt injects the PKI service and Gson helper, which the request
 * coroutine uses directly.
 */
package kmp.create

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calvodex.kmp.feature.create.KeyAlgorithm
import com.calvodex.kmp.feature.create.KeyStoreType
import com.calvodex.pam360.util.ValidityType
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.util.GsonUtil
import app.api.PkiApi
import offline.OfflineModeDelegate
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
internal class KmpCreateViewModel @Inject constructor(
    val kmpService: PkiApi,
    val gsonUtil: GsonUtil,
    offlineModeDelegate: OfflineModeDelegate
) : ViewModel() {
    // Request observation
    val createState = MutableLiveData(NetworkState.NOTHING)

    val algorithmIndex = MutableLiveData(KeyAlgorithm.RSA.ordinal)
    /**
     * These indexes point into the current algorithm's lists and start at its first entry.
     */
    val keySizeIndex = MutableLiveData(0)
    val signAlgIndex = MutableLiveData(0)
    val keystoreTypeIndex = MutableLiveData(KeyStoreType.JKS.ordinal)
    val validityIndex = MutableLiveData(ValidityType.DAYS.ordinal)
}
