package app.ui.lambda

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import actions.ActionClickListener
import app.certs.DialogCancelListener
import app.csr.FullNameObserver
import app.telnovan.CountPromptProvider
import app.telnovan.FunctionObserverAdapter
import app.telnovan.OpenDetailsReference
import app.ui.dispatch.ClickDispatcher
import binding.LayoutKmpBinding
import com.calvodex.pam360.R
import com.calvodex.pam360.data.util.GsonUtil
import common.BackPressHandler
import common.showClosableDialog
import dagger.hilt.android.AndroidEntryPoint
import androidx.lifecycle.ViewModelLazy
import extensions.hide
import extensions.setDrawableEnd
import extensions.show
import extensions.withLoadStateFooter
import fragment.NetworkStateHolder
import fragment.ResultContract
import javax.inject.Inject
import session.SessionHelper
import webclient.DialogActionListener
import webclient.NegativeClickListener

/**
 * Hilt entry point, so the injected fields below are filled in before onCreate returns.
 */
@AndroidEntryPoint
class SshKeysFragment :
    NetworkStateHolder(),
    BackPressHandler {

    @Inject
    lateinit var gsonUtil: GsonUtil

    @Inject
    lateinit var sessionHelper: SessionHelper

    lateinit var binding: LayoutKmpBinding

    /**
     * Kept in the saved state so the offline-mode dialog is shown again after the fragment is
     * recreated.
     */
    var isOfflineModePromptShowing = false

    // Producers are passed as store, factory and extras producer respectively
    val viewModel: SshKeysViewModel by ViewModelLazy(
        SshKeysViewModel::class,
        ViewModelArgsProducer(this, 0),
        ViewModelArgsProducer(this, 2),
        ViewModelArgsProducer(this, 1)
    )

    lateinit var sshKeysAdapter: SshKeysAdapter
    lateinit var footerAdapter: CountPromptProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            isOfflineModePromptShowing = savedInstanceState.getBoolean("offline_mode_prompt_showing")
        }
        // Result callbacks must be registered before the fragment reaches STARTED, so this stays
        // in onCreate.
        registerForActivityResult(ResultContract(4), RefreshCallback(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = LayoutKmpBinding.inflate(inflater, container, false).also {
            it.title = getString(R.string.ssh_keys_fragment_title)
        }
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("offline_mode_prompt_showing", isOfflineModePromptShowing)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val swipeRefresh = binding.swipeRefreshLayout
        val recyclerView = binding.recyclerView

        swipeRefresh.setOnRefreshListener(RefreshCallback(this));

        binding.searchField.let {
            it.setHint(R.string.ssh_keys_fragment_search_hint)
            it.setDrawableEnd(
                it.resources.getDrawable(R.drawable.ic_close, null),
                SshKeysFragmentCallback(this, 0)
            )
        }
        binding.searchIcon.setOnClickListener(ActionClickListener(this, 12))
        binding.backNavBtn.setOnClickListener(ClickDispatcher(17, binding, this))
        // The list starts hidden; showEmptyState decides whether the list or the empty view is
        // visible.
        recyclerView.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Shows the offline-mode dialog again if it was open when the state was saved.
        if (isOfflineModePromptShowing) {
            isOfflineModePromptShowing = true
            requireContext().showClosableDialog(
                getString(R.string.not_supported_in_offline_mode_message),
                null,
                false,
                null,
                null,
                null,
                NegativeClickListener(this, 5),
                null,
                DialogCancelListener(this, 4),
                DialogActionListener(this, 7)
            )
        }

        // Tapping an item calls openDetails with that row's SSHKeyDetail.
        sshKeysAdapter = SshKeysAdapter(
            OpenDetailsReference(
                1,
                this,
                SshKeysFragment::class.java,
                "openDetails",
                "openDetails(Lcom/calvodex/pam360/core/model/SSHKeyDetail;)V",
                0,
                6
            )
        )

        footerAdapter = CountPromptProvider(6, this)

        binding.recyclerView.adapter =
            sshKeysAdapter.withLoadStateFooter(footerAdapter)

        // Observers are bound to viewLifecycleOwner, so a recreated view does not stack duplicate
        // observers.
        viewModel.sshKeys.observe(
            viewLifecycleOwner, FunctionObserverAdapter(15, SshKeysFragmentCallback(this, 1))
        )

        viewModel.filteredKeys.observe(
            viewLifecycleOwner, FunctionObserverAdapter(15, FilteredKeysObserver(0, this, viewModel))
        )

        viewModel.offlineModeDelegate.offlineModeLiveData.observe(
            viewLifecycleOwner,
            FunctionObserverAdapter(
                15,
                FullNameObserver(viewModel, 3)
            )
        )

        // isSearchActive lives in the ViewModel and survives recreation, so the filter is
        // reapplied to the current search text and the search UI is restored.
        if (viewModel.isSearchActive) {
            viewModel.filterKeys(binding.searchField.text.toString())
            setSearchMode(true)
        }
    }

    /**
     * The empty view and the list are never visible together. A null text keeps the previously
     * shown message. The image is only set when the empty view is shown.
     */
    fun showEmptyState(
        @DrawableRes imageId: Int,
        text: String? = null,
        show: Boolean
    ) {
        binding.emptyStateContainer.root.visibility =
            if (show) View.VISIBLE else View.GONE

        binding.recyclerView.visibility = if (!show) View.VISIBLE else View.GONE
        if (show) {
            binding.emptyStateContainer.image.setImageResource(imageId)

            text?.let { binding.emptyStateContainer.text.text = text }
        }
    }

    /**
     * The search bar replaces the title and search icon. Pull-to-refresh is disabled while
     * searching.
     */
    fun setSearchMode(enabled: Boolean) {
        when (enabled) {
            true -> binding.searchField.show()
            false -> binding.searchField.hide()
        }
        viewModel.isSearchActive = enabled
        binding.titleView.visibility = if (!enabled) View.VISIBLE else View.GONE
        binding.searchIcon.visibility = if (!enabled) View.VISIBLE else View.GONE
        binding.backNavBtn.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.searchContainer.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.swipeRefreshLayout.isEnabled = !enabled
    }

    /**
     * While searching, back reuses the back button's click path and consumes the event. Otherwise
     * it returns false so the host handles it.
     */
    override fun onBackPressed(): Boolean {
        return if (viewModel.isSearchActive) {
            binding.backNavBtn.performClick()
            true
        } else
            false
    }

}
