/*
 * Holds the creation form's state as LiveData, each field seeded with a default so observers get a
 * value at once. The fields start from NOTHING status, RSA algorithm, the TWO_ZERO_FOUR_EIGHT key
 * size, SHA256 signature, JKS keystore and DAYS validity. Offline checks come from the delegated
 * OfflineModeController.
 */
package com.calvodex.pam360.ui.kmp.certificatesManagement.create

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.util.KeyAlgorithm
import com.calvodex.pam360.util.KeyStoreType
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.util.RSAKeySize
import com.calvodex.pam360.util.RsaAndEcSignatureAlgorithm
import com.calvodex.pam360.util.ValidityType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import app.api.PkiApi as KmpService
import va.OfflineModeController
import offline.OfflineModeDelegate

@HiltViewModel
class CreateKmpViewModel @Inject constructor(
    val kmpService: KmpService,
    val gsonUtil: GsonUtil,
    offlineModeDelegate: OfflineModeDelegate,
): ViewModel(),OfflineModeController by offlineModeDelegate{

    /**
     * Starts at NOTHING, so no load or error is shown before any request.
     */
    val networkState = MutableLiveData(NetworkState.NOTHING)
    val keyAlgorithm = MutableLiveData(KeyAlgorithm.RSA.keyAlg)
    val keySize = MutableLiveData(RSAKeySize.TWO_ZERO_FOUR_EIGHT.size)
    val signatureAlgorithm = MutableLiveData(RsaAndEcSignatureAlgorithm.SHA256.displayName)
    val keyStoreType = MutableLiveData(KeyStoreType.JKS.type)
    /**
     * Holds a string resource id from displayNameRes, unlike signatureAlgorithm, which holds
     * displayName directly.
     */
    val validityType = MutableLiveData(ValidityType.DAYS.displayNameRes)
    
}
