/*
 * Fetches the child groups of one resource group node for the list screen. It reads them from the
 * local offline cache or from the server, depending on the offline mode setting. It takes the
 * database, preferences, services and LiveData from the view model and posts its results back
 * through the view model's resourceGroups and networkState. Online results are also written to the
 * cache under the same parent key that the offline branch later reads, so both branches must build
 * that key the same way. It runs off the main thread, inside the view model's IO coroutine.
 */
package app.resourcegroups

import androidx.lifecycle.MutableLiveData
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.db.OfflineResourceGroupDetails
import com.calvodex.pam360.data.db.ResourceGroupSubGroupsMapper
import com.calvodex.pam360.data.model.ResourceGroupsBody
import com.calvodex.pam360.data.model.ResourceGroupDetail
import com.calvodex.pam360.core.preferences.SettingsPreferences
import app.result.ApiError
import app.result.NetworkFailure
import app.result.SuccessResult

/**
 * Loads the children of one node. It posts LOADING first, then SUCCESS, or FAILED with the server
 * message and code, or NETWORK_ERROR when the server can't be reached.
 */
class LoadResourceGroupsCoroutine(
        private val viewModel: ResourceGroupsViewModel,
        private val groupOwnerId: String?,
        private val nodeType: String,
        private val groupId: String?,
        private val isNodeName: Boolean
) {
    /**
     * Both LiveData fields are created as MutableLiveData in the view model, which is what makes
     * the casts below hold. postValue is used because this runs on an IO thread, and LiveData
     * delivers the posted value to observers on the main thread.
     */
    suspend operator fun invoke() {
        val resourceGroups = viewModel.resourceGroups
        val db = viewModel.paM360Database
        val organizationPreferences = viewModel.organizationPreferences
        val networkState = viewModel.networkState
        (networkState as MutableLiveData<NetworkState>).postValue(NetworkState.LOADING)
        val isOfflineModeEnabled = (viewModel.offlineModeDelegate.settingsPreferences as SettingsPreferences).offlineMode
        if (isOfflineModeEnabled) {
            val dao = db.getOfflineDao()
            // Cached sub groups are keyed by the parent id, prefixed by the kind of node.
            val tableName = when (nodeType) {
                "PARENTNODE" -> "parentgroup_${groupId ?: groupOwnerId!!}"
                else -> if (isNodeName) "nodegroup_${groupId ?: groupOwnerId!!}" else groupId ?: groupOwnerId!!
            }
            // Example: nodeType PARENTNODE with groupId null and groupOwnerId 7 gives
            // parentgroup_7. Another nodeType with isNodeName true and groupId 12 gives
            // nodegroup_12, and with isNodeName false it gives just 12. If groupId and
            // groupOwnerId are both null, the !! throws. Rows are also filtered by the current org
            // id, and an empty cache posts an empty list with SUCCESS.
            val subGroups = dao.getResourceGroupSubGroups(tableName, organizationPreferences.orgId)
            (resourceGroups as MutableLiveData<List<ResourceGroupDetail>>).postValue(subGroups.map { it.subGroup })
            networkState.postValue(NetworkState.SUCCESS)
        } else {
            // The request body is the JSON of owner id, node type and group id. isNodeName is not
            // sent; it only shapes the cache key.
            val resourceGroupsBody = viewModel.gsonUtil.toJson(ResourceGroupsBody(groupOwnerId, nodeType, groupId))

            when (val result = viewModel.resourceService.getResourceGroups(resourceGroupsBody)) {
                is SuccessResult -> {
                    val fullDataList: List<ResourceGroupDetail> = result.data
                    val offlineResourceGroupDetails = mutableListOf<OfflineResourceGroupDetails>()
                    val offlineResourceGroupSubGroupsList = mutableListOf<ResourceGroupSubGroupsMapper>()
                    // Each returned group yields one detail row and one mapping row that ties it
                    // to this node's parent key.
                    for (resourceGroupDetail in fullDataList) {
                        offlineResourceGroupDetails.add(
                                OfflineResourceGroupDetails(
                                        groupId = resourceGroupDetail.groupId,
                                        orgId = organizationPreferences.orgId,
                                        name = resourceGroupDetail.groupName,
                                        description = resourceGroupDetail.groupDescription,
                                        ownerId = resourceGroupDetail.groupOwnerId,
                                        isNodeName = resourceGroupDetail.isNodeName,
                                        isSubGroupsAvailable = resourceGroupDetail.isSubGroupAvailable
                                )
                        )
                        // The parent key repeats the offline key formula exactly. If the two differ,
                        // offline mode finds no sub groups.
                        offlineResourceGroupSubGroupsList.add(
                                ResourceGroupSubGroupsMapper(
                                        groupId = when (nodeType) {
                                            "PARENTNODE" -> "parentgroup_${groupId ?: groupOwnerId!!}"
                                            else -> if (isNodeName) "nodegroup_${groupId ?: groupOwnerId!!}" else groupId ?: groupOwnerId!!
                                        },
                                        subGroupId = resourceGroupDetail.groupId,
                                        orgId = organizationPreferences.orgId
                                )
                        )
                    }
                    // Both lists go to the cache in one DAO call, and the list is posted only
                    // after that call returns.
                    val writeResult = db.getOfflineDao()
                    writeResult.insertResourceGroupDetails(offlineResourceGroupDetails, offlineResourceGroupSubGroupsList)
                    (resourceGroups as MutableLiveData<List<ResourceGroupDetail>>).postValue(fullDataList)
                    networkState.postValue(NetworkState.SUCCESS)
                }

                is ApiError -> {
                    // FAILED carries both the server's message and its code for the footer to
                    // show.
                    val networkStateError = NetworkState.FAILED.apply {
                        message = result.message
                        code = result.code
                    }
                    networkState.postValue(networkStateError)
                }

                is NetworkFailure -> {
                    val networkStateException = NetworkState.NETWORK_ERROR.apply {
                        // A null message becomes an empty string, and no code is set on this path.
                        message = result.message ?: ""
                    }
                    networkState.postValue(networkStateException)
                }

                else -> Unit
            }
        }
    }
}
