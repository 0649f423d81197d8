/*
 * Holds the list screen's state: the current child groups and the load state. Both are exposed as
 * read-only LiveData but created mutable, so the loader can post to them. The view model also
 * carries the services, database, preferences and JSON helper that the loader reads from it. A
 * first load runs on creation, and each later call to fetchResourceGroups starts another load.
 */
package app.resourcegroups

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ResourceApi
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.model.ResourceGroupDetail
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.OrganizationPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import offline.OfflineModeDelegate

class ResourceGroupsViewModel(
    val resourceService: ResourceApi,
    val organizationPreferences: OrganizationPreferences,
    val paM360Database: AppDatabase,
    val gsonUtil: GsonUtil,
    val offlineModeDelegate: OfflineModeDelegate,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    val resourceGroups: LiveData<List<ResourceGroupDetail>> = MutableLiveData()
    val networkState: LiveData<NetworkState> = MutableLiveData()

    /** The lists' refresh signal, under the name that the group list's observer reads. */
    val refresher: OfflineModeDelegate get() = offlineModeDelegate

    /**
     * Values come from the saved state. A missing node type becomes an empty string, which the
     * loader treats as a non-root node, and a missing flag becomes false.
     */
    init {
        fetchResourceGroups(
            isNodeName = savedStateHandle.get<Boolean>("argument_is_node_name") ?: false,
            nodeType = savedStateHandle.get<String>("argument_node_type") ?: "",
            groupId = savedStateHandle.get("argument_group_id"),
            groupOwnerId = savedStateHandle.get("argument_group_owner_id")
        )
    }

    /**
     * Each call launches a new load on the IO dispatcher in viewModelScope, so the load is
     * cancelled when the view model is cleared. Earlier loads still running are not cancelled.
     */
    fun fetchResourceGroups(nodeType: String, groupId: String?, groupOwnerId: String?, isNodeName: Boolean) {
        viewModelScope.launch(context = Dispatchers.IO) {
            LoadResourceGroupsCoroutine(this@ResourceGroupsViewModel, groupOwnerId, nodeType, groupId, isNodeName).invoke()
        }
    }
}
