/*
 * Holds the SSH key screen's state: the loaded keys, a filtered subset, the search flag and the
 * load's network state. Loading starts at construction and runs SuspendTask on the IO dispatcher
 * in viewModelScope, so clearing the view model cancels it.
 */
package app.ui.lambda

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.calvodex.pam360.util.NetworkState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.PkiApi
import app.telnovan.SuspendTask
import com.calvodex.pam360.data.model.SSHKeyDetail
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.core.preferences.SettingsPreferences
import offline.OfflineModeDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SshKeysViewModel(
    val context: Context,
    val repository: PkiApi,
    val loginPreferences: LoginPreferences,
    val offlineModeDelegate: OfflineModeDelegate
) : ViewModel() {

    /**
     * The source for filterKeys; it starts empty, so filtering before it is reassigned yields an
     * empty list.
     */
    var sshKeyList: List<SSHKeyDetail> = listOf()
    val sshKeys = MutableLiveData<List<SSHKeyDetail>>()
    val filteredKeys = MutableLiveData<List<SSHKeyDetail>>()
    var isSearchActive: Boolean = false
    val networkState = MutableLiveData<NetworkState>()

    init {
        loadKeys()
    }

    fun loadKeys() {
        viewModelScope.launch(Dispatchers.IO, block = SuspendTask(this, null, 29))
    }

    fun filterKeys(keyName: String) {
        // In offline mode filtering does nothing, and filteredKeys keeps its last value.
        if ((offlineModeDelegate.settingsPreferences as SettingsPreferences).offlineMode) return
        filteredKeys.value = sshKeyList.filter {
            // Case-sensitive substring match: "prod" matches "prod-db" but not "Prod-db", and an
            // empty query keeps every key.
            it.keyName.contains(keyName)
        }
    }

}
