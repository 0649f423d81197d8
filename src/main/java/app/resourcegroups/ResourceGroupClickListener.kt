/*
 * Handles taps on a resource group row: type 0 opens the group's sub groups, and any other type
 * opens its resources. Each branch navigates according to the host activity. Under MainActivity it
 * hands the group and a NodeKind to ResourceNavigator. Under ResourceGroupsActivity it swaps a new
 * fragment into the activity's container and records it on the back stack. Under any other
 * activity the tap does nothing.
 */
package app.resourcegroups

import android.view.View
import app.util.ResourceNavigator
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.ResourceGroupDetail
import com.calvodex.pam360.ui.MainActivity
import com.calvodex.pam360.ui.resourceGroups.ResourceGroupsActivity
import app.dialog.AlertDialogHelper
import groups.NodeKind

class ResourceGroupClickListener(
    private val adapter: ResourceGroupsAdapter,
    private val detail: ResourceGroupDetail,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                // opens the sub groups of the clicked group
                val fragment = adapter.onItemClickListener
                val nodeType = adapter.nodeType
                val helper = fragment.resourceGroupsHelper
                // areEqual is true only for the exact string "PARENTNODE"; it is passed to the
                // navigator, and under ResourceGroupsActivity it also picks which id the new
                // fragment is opened for.
                val areEqual = nodeType == "PARENTNODE"
                val hostFragment = helper.fragment
                val activity = hostFragment.requireActivity()
                if (activity is MainActivity) {
                    ResourceNavigator.navigate(hostFragment.requireContext(), detail, NodeKind.GROUP, areEqual)
                } else if (activity is ResourceGroupsActivity) {
                    val groupsActivity = hostFragment.requireActivity() as ResourceGroupsActivity
                    // For example, with nodeType "PARENTNODE" the sub-group fragment is opened for
                    // detail.groupOwnerId; with any other nodeType it is opened for
                    // detail.groupId.
                    val groupOwnerId = if (areEqual) detail.groupOwnerId else detail.groupId
                    val groupName = detail.groupName
                    val nodeName = detail.isNodeName
                    val groupsFragment = ResourceGroupsActivity.newGroupsFragment(
                        groupOwnerId,
                        null,
                        groupName,
                        "GROUPNODE",
                        nodeName
                    )
                    val transaction = groupsActivity.supportFragmentManager.beginTransaction()
                    // The same id serves as fragment tag and back stack name, so pressing back
                    // pops this transaction and shows the previous list again.
                    transaction.replace(groupsActivity.binding.fragmentContainer.id, groupsFragment, groupOwnerId)
                    transaction.addToBackStack(groupOwnerId)
                    transaction.commit()
                }
            }
            else -> {
                // opens the resources of the clicked group
                val fragment = adapter.onItemClickListener
                // For a node-name group only an alert is shown, and no navigation happens.
                if (detail.isNodeName) {
                    AlertDialogHelper.showAlertDialog(
                        fragment.requireContext(),
                        fragment.getString(R.string.resource_groups_fragment_node_group_no_resource_prompt)
                    )
                } else {
                    val helper = fragment.resourceGroupsHelper
                    // Unlike the sub-group branch, this reads nodeType from the fragment rather
                    // than from the adapter.
                    val areEqual = fragment.nodeType == "PARENTNODE"
                    val hostFragment = helper.fragment
                    val activity = hostFragment.requireActivity()
                    if (activity is MainActivity) {
                        ResourceNavigator.navigate(hostFragment.requireContext(), detail, NodeKind.RESOURCE, areEqual)
                    } else if (activity is ResourceGroupsActivity) {
                        val groupsActivity = hostFragment.requireActivity() as ResourceGroupsActivity
                        val groupId = detail.groupId
                        val groupName = detail.groupName
                        val resourcesFragment = ResourceGroupsActivity.newResourcesFragment(groupId, groupName)
                        val transaction = groupsActivity.supportFragmentManager.beginTransaction()
                        transaction.replace(groupsActivity.binding.fragmentContainer.id, resourcesFragment, groupId)
                        transaction.addToBackStack(groupId)
                        transaction.commit()
                    }
                }
            }
        }
    }
}
