/*
 * Loads the certificate list from the PKI service when the view model is created or when asked
 * again. It keeps the sorted full list in certs and publishes it, or a narrowed copy, through
 * filteredCerts, while networkState reports loading, success or errors. Whether the device is
 * offline comes from the delegated OfflineModeDelegate, and filterCerts only searches whatever the
 * last successful load stored.
 */
package com.calvodex.pam360.ui.kmp.certificates

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CertMeta
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.util.NetworkState
import extensions.clear
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import offline.OfflineModeDelegate
import results.Failed
import results.NetworkError
import results.Success
import app.api.PkiApi as KmpService

class CertsViewModel(
	private val context: Context,
	private val kmpService: KmpService,
	private val loginPreferences: LoginPreferences,
	private val offlineModeDelegate: OfflineModeDelegate
) : ViewModel(), OfflineModeDelegate by offlineModeDelegate {

	val networkState = MutableLiveData<NetworkState>()
	/**
	 * Empty until a load succeeds, and not reset when a later load fails, so filtering still works
	 * on the older list.
	 */
	var certs = emptyList<CertMeta>()
	private var isLoadingCerts = false
	val filteredCerts = MutableLiveData<List<CertMeta>>()

	init {
		loadCertificates()
	}

	fun loadCertificates() {
		// When offline, no request is made; the offline prompt text is posted together with code
		// 404.
		if (isOffline) {
			filteredCerts.clear()
			networkState.postValue(NetworkState.NETWORK_ERROR.apply {
				message = context.getString(R.string.certs_fragment_offline_prompt)
				code = 404
			})
		} else viewModelScope.launch(Dispatchers.IO) {
			// The state and results are posted rather than set because this block runs on the IO
			// dispatcher.
			networkState.postValue(NetworkState.LOADING)
			when (val result = kmpService.certs()) {
				is Success -> {
					certs = result.data.sortedWith(CertComparator(this@CertsViewModel))
					filteredCerts.postValue(certs)
					networkState.postValue(NetworkState.SUCCESS)
				}
				is NetworkError -> {
					filteredCerts.clear()
					networkState.postValue(NetworkState.NETWORK_ERROR.apply {
						message = result.message
						code = result.code
					})
				}
				is Failed -> {
					filteredCerts.clear()
					networkState.postValue(NetworkState.FAILED.apply {
						message = result.message
						code = result.code
					})
				}
			}
		}
	}

	/**
	 * The match is a case-sensitive substring test, so an empty query returns every cert and "abc"
	 * does not match "ABC".
	 */
	fun filterCerts(commonName: String) {
		val filteredCertificates = certs.filter { cert ->
			cert.commonName.contains(commonName)
		}
		filteredCerts.postValue(filteredCertificates)
	}

}
