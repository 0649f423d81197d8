/*
 * Holds the personal account detail state that is shared through the activity, as the details
 * bottom sheet obtains it with activityViewModels. It keeps loading flags, a job handle, raw and
 * filtered account lists, and LiveData for detail rows, network state and errors.
 * OfflineModeController calls are forwarded to the injected delegate.
 */
package com.calvodex.pam360.ui.personal.accounts.details

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.util.NetworkState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import app.util2.ProductVersionCompat
import sa.DetailItem
import app.api.PersonalApi as PersonalService
import va.OfflineModeController
import offline.OfflineModeDelegate

@HiltViewModel
class PersonalAccountDetailViewModel @Inject constructor(
    val inMemoryDatabase: AppInMemoryDatabase,
    offlineModeDelegate: OfflineModeDelegate,
    val personalService: PersonalService,
    val gsonUtil: GsonUtil,
    val productVersionCompat: ProductVersionCompat,
    val personalPreferences: PersonalPreferences
) : ViewModel(), OfflineModeController by offlineModeDelegate {

    var isLoading = false

    var job: Job? = null

    var accountList: List<Any> = emptyList()

    var filteredAccountList: List<Any> = emptyList()

    val accountLiveData = MutableLiveData<List<DetailItem>>()

    /**
     * The network state starts at NOTHING, so the first observer sees a non-loading state right
     * away.
     */
    val networkStateLiveData = MutableLiveData(NetworkState.NOTHING)

    val errorLiveData = MutableLiveData<Exception>()
}
