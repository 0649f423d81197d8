/*
 * onCreate reads two intent extras and adds the first level: the node kind picks the fragment, and
 * the arguments bundle is handed to that fragment. The companion builds the same bundles and
 * ready-made fragments for the levels that follow. As the ResourceClickListener, it passes a
 * chosen resource, with its filter, position and launcher, to AccountsActivity.launch.
 */
package com.calvodex.pam360.ui.resourceGroups

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.resourcegroups.ResourceGroupsFragment
import com.calvodex.pam360.R
import databinding.ActivityResourceGroupsBinding
import groups.NodeKind
import ui.resource.ResourceListFragment

/**
 * The levels of the resource groups below the home screen: each sub-group list or group's
 * resources opens over the last, and back returns to it.
 */
class ResourceGroupsActivity : Hilt_ResourceGroupsActivity(), callbacks.ResourceClickListener {

    /**
     * Set in onCreate by DataBindingUtil.setContentView; it must not be read before that.
     */
    lateinit var binding: ActivityResourceGroupsBinding

    /** A group's resource opens its accounts, as on home. */
    override fun openResourceFilter(context: android.content.Context, resourceId: String, resourceName: String, resourceFilter: com.calvodex.pam360.util.ResourceFilter, position: Int, launcher: androidx.activity.result.ActivityResultLauncher<android.content.Intent>?) {
        com.calvodex.pam360.ui.accounts.AccountsActivity.launch(context, resourceId, resourceName, resourceFilter, position, launcher)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_resource_groups)
        // Runs only on a fresh start. After recreation, the fragment manager restores the
        // fragments already added, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            // Both extras are required. A missing bundle or node kind throws NullPointerException,
            // and a kind that is not a NodeKind name makes valueOf throw IllegalArgumentException.
            val arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)!!
            val first = when (NodeKind.valueOf(intent.getStringExtra(EXTRA_NODE_KIND)!!)) {
                NodeKind.GROUP -> ResourceGroupsFragment()
                NodeKind.RESOURCE -> ResourceListFragment()
            }
            // Added with add and no back-stack entry, so back on this first level leaves the
            // activity.
            supportFragmentManager.beginTransaction().add(binding.fragmentContainer.id, first.apply { this.arguments = arguments }).commit()
        }
    }

    companion object {
        const val EXTRA_NODE_KIND = "extra_node_kind"
        const val EXTRA_ARGUMENTS = "extra_arguments"

        /**
         * Goes with NodeKind.GROUP. A null owner or group id is stored in the bundle as null.
         */
        fun groupsArguments(groupOwnerId: String?, groupId: String?, groupName: String, nodeType: String, isNodeName: Boolean) = bundleOf(
            "argument_group_owner_id" to groupOwnerId, "argument_group_id" to groupId, "argument_group_name" to groupName,
            "argument_node_type" to nodeType, "argument_is_node_name" to isNodeName
        )

        /**
         * Goes with NodeKind.RESOURCE, and always sets argument_is_resource_group_resources to
         * true.
         */
        fun resourcesArguments(groupId: String, groupName: String) = bundleOf(
            "argument_is_resource_group_resources" to true, "argument_resource_group_id" to groupId, "argument_resource_group_name" to groupName
        )

        fun newGroupsFragment(groupOwnerId: String?, groupId: String?, groupName: String, nodeType: String, isNodeName: Boolean): Fragment =
            ResourceGroupsFragment().apply { arguments = groupsArguments(groupOwnerId, groupId, groupName, nodeType, isNodeName) }

        fun newResourcesFragment(groupId: String, groupName: String): Fragment =
            ResourceListFragment().apply { arguments = resourcesArguments(groupId, groupName) }
    }
}
