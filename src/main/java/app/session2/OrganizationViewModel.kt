/*
 * Holds LiveData for the organization screen. orgListState receives the stored org list, loaded
 * once at creation and again on each getOrgData call. networkState receives the result of
 * getData's settings fetch. searchEnabled is only held here, for other code to set and read.
 */
package app.session2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.core.preferences.util.GeneralSettingsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrganizationViewModel(
    private val appDatabase: AppDatabase,
    private val generalSettingsUtil: GeneralSettingsUtil
) : ViewModel() {

    val searchEnabled = MutableLiveData<Boolean>()
    val networkState = MutableLiveData<NetworkState>()

    val orgListState = MutableLiveData<List<OrgDetail>>()

    init {
        getOrgData()
    }

    fun getData(orgName: String) {

        viewModelScope.launch(Dispatchers.IO) {

            // postValue is required because this runs on an IO thread, where setting value
            // directly would throw.
            networkState.postValue(generalSettingsUtil.fetchGeneralSettings(orgName))
        }
    }

    fun getOrgData() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher by default, which is why value can be
            // assigned directly here.
            orgListState.value = appDatabase.orgDetailDao().getOrgDetails()
        }
    }

}
