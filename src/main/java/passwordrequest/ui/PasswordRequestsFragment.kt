/*
 * Shows one tab of the access requests, chosen by the status that getInstance stores in the
 * arguments and onCreate reads back. The view model belongs to the parent fragment, so both tabs
 * read and refresh the same data. onViewCreated attaches the rows and the count footer, wires
 * swipe-to-refresh, and watches the CHECK_IN list or the pending list. It also watches the fetch
 * state and the action state, which drive the refresh spinner, the footer and the loading prompt.
 * A row action first marks the row as loading, then runs the status update in the fragment's
 * lifecycle scope.
 */
package passwordrequest.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.telnovan.CountPromptProvider
import com.calvodex.pam360.data.model.PasswordRequest
import com.calvodex.pam360.data.model.PasswordRequestStatus
import com.calvodex.pam360.util.NetworkState
import dagger.hilt.internal.GeneratedComponentManager
import databinding.FragmentPasswordRequestsBinding
import di.HiltComponentHolder
import di.ViewModelFactory
import kotlinx.coroutines.launch
import util.withFooter

/**
 * One tab of the access requests: the requests of [requestStatus] with their actions,
 * the count footer and the loading prompt. Both tabs share the tab host's view model.
 */
class PasswordRequestsFragment : Fragment() {

    /**
     * Set in onCreate and read in onViewCreated, so it is always assigned before the adapter and
     * the list to observe are chosen.
     */
    lateinit var requestStatus: PasswordRequestStatus

    /**
     * The owner is the parent fragment, so every tab under the same host gets one shared
     * PasswordRequestViewModel instance. The factory is built on the application's singleton
     * component.
     */
    val viewModel: PasswordRequestViewModel by viewModels({ requireParentFragment() }) {
        ViewModelFactory((((requireActivity().application) as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent)
    }

    lateinit var binding: FragmentPasswordRequestsBinding
    lateinit var requestsAdapter: PasswordRequestAdapter
    private lateinit var footerAdapter: CountPromptProvider

    companion object {
        /**
         * The status is stored by its enum name. onCreate rebuilds it with valueOf, so a fragment
         * made without this argument fails at the `!!` in onCreate.
         */
        fun getInstance(status: PasswordRequestStatus) = PasswordRequestsFragment().apply {
            arguments = bundleOf("argument_request_status" to status.name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestStatus = PasswordRequestStatus.valueOf(requireArguments().getString("argument_request_status")!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPasswordRequestsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requestsAdapter = PasswordRequestAdapter(requestStatus, ::act)
        footerAdapter = CountPromptProvider(7, this)
        binding.requestsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The list shows the request rows followed by the footer from withFooter.
        binding.requestsRecyclerView.adapter = requestsAdapter.withFooter(footerAdapter)
        binding.swipeRefresh.setOnRefreshListener { viewModel.fetchRequests() }

        // Only the CHECK_IN status reads checkedInPR; every other status reads pendingPR.
        val list = if (requestStatus == PasswordRequestStatus.CHECK_IN) viewModel.checkedInPR else viewModel.pendingPR
        list.observe(viewLifecycleOwner) {
            requestsAdapter.submitList(it)
            binding.emptyLayout.root.isVisible = it.isEmpty()
            // Any delivered list, even an empty one, sets the footer back to SUCCESS and clears a
            // failure shown earlier.
            footerAdapter.networkState = NetworkState.SUCCESS
        }
        viewModel.fetchState.observe(viewLifecycleOwner) { state ->
            binding.swipeRefresh.isRefreshing = state == NetworkState.LOADING
            // Only FAILED and NETWORK_ERROR reach the footer. LOADING leaves it unchanged until
            // the next list arrives.
            if (state == NetworkState.FAILED || state == NetworkState.NETWORK_ERROR) footerAdapter.networkState = state
            showLoadingPrompt()
        }
        viewModel.networkState.observe(viewLifecycleOwner) { state ->
            // both pages observe the one state: the shown (resumed) page tells of a refusal, once
            if (isResumed && (state == NetworkState.FAILED || state == NetworkState.NETWORK_ERROR)) {
                Toast.makeText(requireContext(), state.message, Toast.LENGTH_SHORT).show()
            }
            showLoadingPrompt()
        }
    }

    private fun showLoadingPrompt() {
        // The view model supplies both values. While it is not idle, the prompt shows its text.
        val (idle, prompt) = viewModel.getLoadingPrompt()
        binding.loadingPrompt.isVisible = !idle
        binding.loadingPrompt.text = prompt
    }

    /** variant: 0 approve, 1 check in, 2 reject. The row shows its progress until the server answers. */
    private fun act(request: PasswordRequest, variant: Int) {
        // The row is marked as loading before the coroutine starts, so its progress shows at once.
        // The lambda then receives the launch's own scope.
        viewModel.replaceRequest(request, isLoading = true)
        lifecycleScope.launch { RequestStatusUpdateLambda(viewModel, request, variant)(this) }
    }
}
