/*
 * Loads the SSH key list once on the IO dispatcher and publishes it, along with name-filtered
 * subsets, as LiveData. Creating the ViewModel starts the load, which fills sshKeys and posts
 * keysLiveData. filterKeys later reads the same list.
 */
package com.calvodex.pam360.ui.kmp.sshkeys

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.calvodex.pam360.data.model.SSHKeyDetail
import com.calvodex.pam360.preferences.LoginPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.api.PkiApi as KmpService

import va.OfflineModeController
import offline.OfflineModeDelegate

class SSHKeysViewModel(
    private val context: Context,
    private val kmpService: KmpService,
    private val loginPreferences: LoginPreferences,
    offlineModeDelegate: OfflineModeDelegate
) : ViewModel(), OfflineModeController by offlineModeDelegate {

    private var sshKeys: List<SSHKeyDetail> = listOf()

    val keysLiveData = MutableLiveData<List<SSHKeyDetail>>()

    val filteredKeysLiveData = MutableLiveData<List<SSHKeyDetail>>()

    /**
     * Set only after keysLiveData has been posted.
     */
    var loaded = false

    init {
        loadSshKeys()
    }

    private fun loadSshKeys() {
        viewModelScope.launch(Dispatchers.IO) {
            val keys = kmpService.getSshKeys()
            sshKeys = keys
            keysLiveData.postValue(keys)
            loaded = true
        }
    }

    /**
     * Case-sensitive substring match: with "prod-web" and "Prod-db", the query "prod" posts only
     * "prod-web". An empty query posts every key. In offline mode nothing is posted, and before
     * loading finishes the result is empty.
     */
    fun filterKeys(keyName: String) {
        if (!isOfflineMode()) {
            filteredKeysLiveData.postValue(
                ArrayList<SSHKeyDetail>().apply {
                    sshKeys.forEach {
                        if (it.keyName.contains(keyName)) {
                            add(it)
                        }
                    }
                }
            )
        }
    }
}
