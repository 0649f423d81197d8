/*
 * Screen that lists the child groups of one resource group node and lets the user refresh them.
 * onCreate reads the node from the fragment arguments and obtains the view model. onViewCreated
 * then wires the title, back button, swipe refresh, the list adapter with its footer, and three
 * LiveData observers. The list observer feeds the adapter and toggles the empty state. The network
 * state observer drives the footer and the refresh spinner, and a change to the offline mode
 * setting triggers a new fetch with the same node values.
 */
package app.resourcegroups

import app.footer.FooterAdapter
import app.telnovan.CountPromptProvider
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentResourceGroupsBinding
import di.ResourceGroupsViewModelCreator
import helper.ResourceGroupsHelper
import javax.inject.Inject
import util.withFooter

@AndroidEntryPoint
class ResourceGroupsFragment : Hilt_ResourceGroupsFragment() {

    lateinit var binding: FragmentResourceGroupsBinding

    private lateinit var resourceGroupsViewModel: ResourceGroupsViewModel

    lateinit var resourceGroupsAdapter: ResourceGroupsAdapter

    lateinit var footerAdapter: FooterAdapter

    lateinit var nodeType: String

    private lateinit var groupName: String

    var groupId: String? = null

    var groupOwnerId: String? = null

    var isNodeName: Boolean = false

    @Inject
    lateinit var appHelper: ResourceGroupsViewModelCreator

    @Inject
    lateinit var resourceGroupsHelper: ResourceGroupsHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys match the ones the view model reads from its saved state when it is created.
        arguments?.let {
            isNodeName = it.getBoolean("argument_is_node_name")
            groupId = it.getString("argument_group_id")
            groupOwnerId = it.getString("argument_group_owner_id")
            // argument_node_type is required, because the !! throws if it is missing.
            nodeType = it.getString("argument_node_type")!!
            // A missing group name falls back to the default screen title.
            groupName = it.getString("argument_group_name") ?: getString(R.string.resource_groups_fragment_title)
        }
        // When the helper's fragment sits in a MainActivity, the view model lives in the
        // activity's store. It then outlives this fragment and is shared with anything else that
        // asks the activity for it. Otherwise it belongs to this fragment alone.
        val vmProvider = when (resourceGroupsHelper.fragment.requireActivity()) {
            is MainActivity -> ViewModelProvider(requireActivity(), factory = ResourceGroupsViewModelFactory(arguments, requireActivity(), this))
            else -> ViewModelProvider(this, factory = ResourceGroupsViewModelFactory(this, arguments, this))
        }
        resourceGroupsViewModel = vmProvider.get(ResourceGroupsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentResourceGroupsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only non-root nodes get a back button. It goes through the activity's back dispatcher,
        // so normal back handling applies.
        if (nodeType != "PARENTNODE") {
            binding.navBackBtn.visibility = View.VISIBLE
            binding.navBackBtn.setOnClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
        binding.title.text = groupName

        // A pull to refresh reloads the same node. The spinner is cleared by the network state
        // observer, not here.
        binding.swipeRefresh.setOnRefreshListener {
            resourceGroupsViewModel.fetchResourceGroups(nodeType, groupId, groupOwnerId, isNodeName)
        }

        resourceGroupsAdapter = ResourceGroupsAdapter(this, nodeType)
        footerAdapter = CountPromptProvider(4, this)
        binding.resourceGroupsRecyclerView.adapter = resourceGroupsAdapter.withFooter(footerAdapter)

        val viewModel = resourceGroupsViewModel
        // An empty list swaps in the empty state view in place of the list.
        viewModel.resourceGroups.observe(viewLifecycleOwner) {
            resourceGroupsAdapter.submitList(it)
            showNoDataView(it.isEmpty())
        }
        // Reload whenever the offline mode setting changes.
        viewModel.offlineModeDelegate.offlineModeLiveData.observe(viewLifecycleOwner) {
            // LiveData delivers its current value when observe is called. If the setting already
            // holds a value, this therefore also fetches each time the view is created.
            viewModel.fetchResourceGroups(nodeType, groupId, groupOwnerId, isNodeName)
        }
        viewModel.networkState.observe(viewLifecycleOwner) {
            footerAdapter.networkState = it
            // The spinner shows only while the state is LOADING; any other state, including
            // errors, stops it.
            binding.swipeRefresh.isRefreshing = it == NetworkState.LOADING
        }
    }

    // Shows the empty state in place of the list, or the list in place of the empty state.
    fun showNoDataView(isVisible: Boolean, imageRes: Int = R.drawable.no_data_image, message: String? = null) {
        val emptyLayout = binding.emptyLayout
        emptyLayout.root.isVisible = isVisible
        binding.resourceGroupsRecyclerView.isVisible = !isVisible
        if (isVisible) {
            emptyLayout.emptyImage.setImageResource(imageRes)
            // A null message falls back to the generic no data text, and the image defaults to the
            // no data drawable.
            if (message != null) {
                emptyLayout.emptyMessage.text = message
            } else {
                emptyLayout.emptyMessage.setText(R.string.no_data_available)
            }
        }
    }
}
