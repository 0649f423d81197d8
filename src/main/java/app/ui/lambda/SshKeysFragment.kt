/*
 * Shows a searchable list of SSH keys in a recycler view backed by SshKeysViewModel, with a footer
 * adapter after the keys, pull-to-refresh and an empty view for failures. onViewCreated wires the
 * views, then observes the view model's two key lists, its offline-mode LiveData and its network
 * state. Every offline-mode emission reloads the keys, and each network state sets the refresh
 * spinner, the search icon, the footer's state and, on failure, the empty view. Search mode swaps
 * the title and search icon for a text field and a back button, and its flag lives in the view
 * model so onViewCreated can reapply it. Tapping a key opens a bottom sheet that receives the key
 * as JSON.
 */
package app.ui.lambda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import app.clicks.SearchOpenListener
import app.certs.DialogCancelListener
import app.telnovan.CountPromptProvider
import app.telnovan.FunctionObserverAdapter
import app.ui.dispatch.ClickDispatcher
import databinding.LayoutKmpBinding
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.util.GsonUtil
import app.common.BackPressHandler
import app.dialog.AlertDialogHelper
import dagger.hilt.android.AndroidEntryPoint
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.calvodex.pam360.data.model.SSHKeyDetail
import com.calvodex.pam360.ui.kmp.sshkeys.detail.SSHKeyDetailsBottomSheet
import util.addTextChangedListener
import util.close
import util.open
import util.withFooter
import javax.inject.Inject
import session.SessionHelper
import webclient.NegativeClickListener

@AndroidEntryPoint
class SshKeysFragment :
    Hilt_SshKeysFragment(),
    BackPressHandler {

    @Inject
    lateinit var gsonUtil: GsonUtil

    @Inject
    lateinit var sessionHelper: SessionHelper

    /**
     * Assigned in onCreateView; because it is lateinit, reading it before then throws.
     */
    lateinit var binding: LayoutKmpBinding

    /**
     * Saved in onSaveInstanceState and restored in onCreate under the same key, so a prompt that
     * was open before recreation is shown again in onViewCreated.
     */
    var isOfflineModePromptShowing = false

    val viewModel: SshKeysViewModel by viewModels()

    lateinit var sshKeysAdapter: SshKeysAdapter
    lateinit var footerAdapter: CountPromptProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation, so the flag keeps its false default.
        if (savedInstanceState != null) {
            isOfflineModePromptShowing = savedInstanceState.getBoolean("offline_mode_prompt_showing")
        }
        // The Activity Result API requires registration before the fragment is started, which is
        // why this happens in onCreate.
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), RefreshCallback(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false leaves attaching the root to the fragment manager.
        binding = LayoutKmpBinding.inflate(inflater, container, false).also {
            it.displayedFragmentTitle = getString(R.string.ssh_keys_fragment_title)
        }
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("offline_mode_prompt_showing", isOfflineModePromptShowing)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val swipeRefresh = binding.swipeRefresh
        val recyclerView = binding.recyclerView

        swipeRefresh.setOnRefreshListener(RefreshCallback(this));

        binding.searchField.let {
            it.setHint(R.string.ssh_keys_fragment_search_hint)
            // Each text change, including clearing the field, re-filters through the view model;
            // null text becomes an empty query, which matches every key.
            it.addTextChangedListener(it.resources.getDrawable(R.drawable.ic_close, null)) { text ->
                viewModel.filterKeys(text?.toString().orEmpty())
            }
        }
        binding.searchIcon.setOnClickListener(SearchOpenListener(this, 12))
        binding.backNavBtn.setOnClickListener(ClickDispatcher(17, binding, this))
        // Stays hidden until showEmptyState is called with show set to false.
        recyclerView.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(context)

        if (isOfflineModePromptShowing) {
            isOfflineModePromptShowing = true
            AlertDialogHelper.showAlertDialog(
                requireContext(),
                getString(R.string.not_supported_in_offline_mode_message),
                null,
                false,
                null,
                null,
                null,
                NegativeClickListener(this, 5),
                null,
                DialogCancelListener(4, this),
                null
            )
        }

        // Passing openDetails by reference makes an item tap open the details sheet for that key.
        sshKeysAdapter = SshKeysAdapter(::openDetails)

        footerAdapter = CountPromptProvider(6, this)

        // The footer adapter is placed after the key adapter, so it renders below the last key.
        binding.recyclerView.adapter =
            sshKeysAdapter.withFooter(footerAdapter)

        // The full list and the filtered list get identically built observers, so an emission from
        // either is handled the same way.
        viewModel.sshKeys.observe(
            viewLifecycleOwner, FunctionObserverAdapter(15, SwitchingFunction1(0, this, viewModel))
        )

        viewModel.filteredKeys.observe(
            viewLifecycleOwner, FunctionObserverAdapter(15, SwitchingFunction1(0, this, viewModel))
        )

        // Every value of the offline-mode LiveData, including a current value delivered on
        // subscribing, triggers a reload on top of the one the view model starts in init.
        viewModel.offlineModeDelegate.offlineModeLiveData.observe(viewLifecycleOwner) { viewModel.loadKeys() }
        viewModel.networkState.observe(viewLifecycleOwner, ::showNetworkState)
        // A new list shows its empty state first (the observer above); a failure's message stays over it.
        viewModel.sshKeys.observe(viewLifecycleOwner) { showNetworkState(viewModel.networkState.value) }

        // The flag survives view recreation in the view model, so the field's text is filtered
        // again and the search UI restored.
        if (viewModel.isSearchActive) {
            viewModel.filterKeys(binding.searchField.text.toString())
            setSearchMode(true)
        }
    }

    /** The load's state: the spinner and search while loading, the footer's state, a failure or the offline prompt in the empty view. */
    private fun showNetworkState(state: NetworkState?) {
        // For example, LOADING shows the spinner and disables the search icon, SUCCESS hides the
        // spinner and enables it, and null hides the spinner and disables the icon.
        binding.swipeRefresh.isRefreshing = state == NetworkState.LOADING
        binding.searchIcon.isEnabled = state == NetworkState.SUCCESS
        // A null state leaves the footer's previous state in place.
        state?.let { footerAdapter.networkState = it }
        when (state) {
            NetworkState.FAILED -> showEmptyState(R.drawable.ic_something_went_wrong, state.message, true)
            NetworkState.NETWORK_ERROR -> showEmptyState(R.drawable.no_internet_image, state.message, true)
            else -> Unit
        }
    }

    /**
     * With show false, the image and text are ignored; with a null text, the message from an
     * earlier call stays shown.
     */
    fun showEmptyState(
        @DrawableRes imageId: Int,
        text: String? = null,
        show: Boolean
    ) {
        binding.emptyLayout.root.visibility =
            if (show) View.VISIBLE else View.GONE

        binding.recyclerView.visibility = if (!show) View.VISIBLE else View.GONE
        if (show) {
            binding.emptyLayout.emptyImage.setImageResource(imageId)

            text?.let { binding.emptyLayout.emptyMessage.text = text }
        }
    }

    /**
     * Entering search mode also disables swipe-to-refresh, so a pull cannot reload the keys while
     * filtering.
     */
    fun setSearchMode(enabled: Boolean) {
        when (enabled) {
            true -> binding.searchField.open()
            false -> binding.searchField.close()
        }
        viewModel.isSearchActive = enabled
        binding.titleView.visibility = if (!enabled) View.VISIBLE else View.GONE
        binding.searchIcon.visibility = if (!enabled) View.VISIBLE else View.GONE
        binding.backNavBtn.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.searchContainer.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.swipeRefresh.isEnabled = !enabled
    }

    /**
     * Consumes the back press only in search mode, leaving search through the back button's click
     * listener; otherwise returns false so default back handling runs.
     */
    override fun onBackPressed(): Boolean {
        return if (viewModel.isSearchActive) {
            binding.backNavBtn.performClick()
            true
        } else
            false
    }

    /** A key's details in a sheet. */
    fun openDetails(key: SSHKeyDetail) {
        SSHKeyDetailsBottomSheet().apply {
            // The key travels as a JSON string under "arg_ssh_key_detail", and the sheet is tagged
            // with its simple class name in the child fragment manager.
            arguments = bundleOf("arg_ssh_key_detail" to this@SshKeysFragment.gsonUtil.getGson().toJson(key))
        }.show(childFragmentManager, SSHKeyDetailsBottomSheet::class.java.simpleName)
    }
}
