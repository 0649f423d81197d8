/*
 * Shows the CSR list in a RecyclerView with a count footer, a search box that filters rows by
 * domain name, swipe-to-refresh, and an add action that opens the create screen. Data comes from
 * CsrViewModel: when csrs emits, the fragment reapplies the current search text, and
 * filteredDetailsLiveData then drives the visible rows. Search mode is kept in the view model, and
 * the offline-mode prompt is kept in the saved-instance bundle; onViewCreated restores both. The
 * create and detail screens start through one result launcher, which reloads the list after a
 * successful creation.
 */
package app.csr

import app.util2.showLongToast
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.telnovan.CountPromptProvider
import app.certs.DialogCancelListener
import com.calvodex.kmp.feature.create.CertificateManagement
import com.calvodex.pam360.ui.kmp.certificatesManagement.create.CreateKmpActivity
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CSRListDetail
import com.calvodex.pam360.data.util.GsonUtil
import dagger.hilt.android.AndroidEntryPoint
import databinding.LayoutKmpBinding
import com.calvodex.pam360.util.NetworkState
import app.dialog.AlertDialogHelper
import javax.inject.Inject
import offline.OfflineModeDelegate
import ui.ActionHandler
import app.common.BackPressHandler
import util.addTextChangedListener
import util.close
import util.open
import util.withFooter

@AndroidEntryPoint
class CsrFragment : Fragment(), ActionHandler, BackPressHandler {

    @Inject
    lateinit var networkUtil: GsonUtil

    @Inject
    lateinit var offlineModeDelegate: OfflineModeDelegate

    val viewModel: CsrViewModel by viewModels()

    private lateinit var binding: LayoutKmpBinding
    lateinit var csrAdapter: CsrAdapter
    lateinit var footerAdapter: CountPromptProvider
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * True while the not-supported-in-offline-mode dialog is on screen. It is saved in
     * onSaveInstanceState so the dialog is shown again after recreation, and the positive button
     * or dismissal clears it.
     */
    var offlineModePromptShowing = false

    /** The fields and the view models, from the app's component (what Hilt would inject and make). */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Both fields are assigned here from the holder's component, before onCreate and
        // onViewCreated use them.
        networkUtil = component().gsonUtilProvider.get()
        offlineModeDelegate = component().offlineModeDelegate()
    }

    private fun component() =
        di.HiltComponentHolder.of(requireContext())

    /**
     * Every viewModels() lookup in this fragment, including viewModel, is built by this factory
     * from the same component.
     */
    override val defaultViewModelProviderFactory: androidx.lifecycle.ViewModelProvider.Factory get() = di.ViewModelFactory(component())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a recreated fragment has a bundle; a fresh one keeps the false default.
        if (savedInstanceState != null) {
            offlineModePromptShowing =
                savedInstanceState.getBoolean("offline_mode_prompt_showing")
        }

        // Result callbacks must be registered before the fragment is started, so this happens in
        // onCreate. Only a creation (result 100) from the create or detail screen triggers a reload.
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == 100) {
                requireContext().showLongToast(getString(R.string.creation_success_toast_message))
                viewModel.loadDetails()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = LayoutKmpBinding.inflate(inflater, container, false)
        binding.displayedFragmentTitle = getString(R.string.csr_fragment_title)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding

        // Swipe-to-refresh
        b.swipeRefresh.setOnRefreshListener {
            viewModel.loadDetails()
            // The spinner is turned off right after the reload starts, so it does not show how
            // long the load takes.
            b.swipeRefresh.isRefreshing = false
        }

        // Setup search box with hint and clear icon
        b.searchField.apply {
            setHint(R.string.csr_fragment_search_hint)
            // Each text change refilters the loaded list by case-insensitive substring, so an
            // empty query keeps every row.
            addTextChangedListener(ResourcesCompat.getDrawable(resources, R.drawable.ic_close, null)) { text ->
                viewModel.filterByDomain(text?.toString().orEmpty())
            }
        }

        b.searchIcon.setOnClickListener {
            setSearchMode(true)
        }

        b.backNavBtn.setOnClickListener {
            setSearchMode(false)
            // Leaving search mode does not clear the field, so the filter is reapplied with
            // whatever text the field still holds.
            viewModel.filterByDomain(b.searchField.text.toString())
        }

        // Hide the list by default
        b.recyclerView.visibility = View.GONE

        b.recyclerView.layoutManager = LinearLayoutManager(context)

        // Re-shows the prompt that was flagged from the saved bundle in onCreate.
        if (offlineModePromptShowing) {
            showOfflineModeMessage()
        }

        // Initialize CsrAdapter and footer adapter
        csrAdapter = CsrAdapter(::openDetails)
        footerAdapter = CountPromptProvider(5, this)

        // The footer shows the unfiltered count; the rows are the loaded list with the current
        // search applied.
        binding.recyclerView.adapter = csrAdapter.withFooter(footerAdapter)

        // initial observers
        viewModel.csrs.observe(viewLifecycleOwner) { list ->
            footerAdapter.networkState = NetworkState.SUCCESS
            // The emitted list is not used directly. The filter runs over the view model's csrList
            // with the current search text, so rows keep matching the query after a reload.
            viewModel.filterByDomain(binding.searchField.text.toString())
        }
        viewModel.filteredDetailsLiveData.observe(viewLifecycleOwner) { list ->
            androidx.lifecycle.h1_2(28, this, viewModel)(list)
        }
        // LiveData hands a new observer any value it already holds, so this can trigger a reload
        // as soon as the view is created, in addition to the load started in the view model's
        // init.
        viewModel.offlineModeDelegate.offlineModeLiveData.observe(viewLifecycleOwner) {
            viewModel.loadDetails()
        }
        // searchActive lives in the view model and so outlasts the destroyed view; the new view is
        // put back into search mode and refiltered.
        if (viewModel.searchActive) {

            viewModel.filterByDomain(binding.searchField.text.toString())

            this@CsrFragment.setSearchMode(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key matches the one read back in onCreate.
        outState.putBoolean("offline_mode_prompt_showing", offlineModePromptShowing)
    }

    /**
     * The selected CSR is passed as Gson JSON to the same activity used for creation, and its
     * result returns through activityResultLauncher.
     */
    private fun openDetails(csrDetails: CSRListDetail) {
        val intent = Intent(requireContext(), CreateKmpActivity::class.java)
            .putExtra(AppConstants.CSR_DETAILS, networkUtil.getGson().toJson(csrDetails))
            .putExtra("create_title", CertificateManagement.CSR.certType)
        activityResultLauncher.launch(intent)
    }

    override fun addAction() {
        // In offline mode the dialog is shown instead of the create screen.
        if (offlineModeDelegate.settingsPreferences.offlineMode) {
            showOfflineModeMessage()
        } else {
            val intent = Intent(context, CreateKmpActivity::class.java)
                .putExtra("create_title", CertificateManagement.CSR.certType)
            activityResultLauncher.launch(intent)
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns whether search mode was on before handling. When it was, clicking backNavBtn
        // leaves search mode and reapplies the filter.
        return viewModel.searchActive.apply {
            if (this) {
                binding.backNavBtn.performClick()
            }
        }
    }

    private fun showOfflineModeMessage() {
        // The flag is set before the dialog appears, so a state save during display records it.
        offlineModePromptShowing = true
        AlertDialogHelper.showAlertDialog(
            requireContext(),
            getString(R.string.not_supported_in_offline_mode_message),
            onPositiveButtonClicked = { _, _ -> offlineModePromptShowing = false },
            onCancelListener = DialogCancelListener(1, this)
        ).setOnDismissListener { offlineModePromptShowing = false }
    }

    /**
     * Keeps the view model flag and the toolbar views in step. While searching, the title and
     * search icon are hidden, the back button and search box are shown, and swipe-to-refresh is
     * disabled.
     */
    fun setSearchMode(enabled: Boolean) {
        if (enabled) {
            binding.searchField.open()
        } else {
            binding.searchField.close()
        }
        viewModel.searchActive = enabled
        binding.apply {
            titleView.visibility =
                if (enabled) View.GONE else View.VISIBLE
            searchIcon.visibility = if (enabled) View.GONE else View.VISIBLE
            backNavBtn.visibility = if (enabled) View.VISIBLE else View.GONE
            searchContainer.visibility = if (enabled) View.VISIBLE else View.GONE
            swipeRefresh.isEnabled = !enabled
        }
    }

    /**
     * When emptyMessage is null, the previous message text stays; when the list is not empty, only
     * visibility changes.
     */
    fun showEmptyState(emptyImageResId: Int, emptyMessage: String? = null, isEmpty: Boolean) {
        binding.apply {
            emptyLayout.root.visibility = if (isEmpty) View.VISIBLE else View.GONE

            recyclerView.visibility = if (!isEmpty) View.VISIBLE else View.GONE
            if (isEmpty) {
                emptyLayout.emptyImage.setImageResource(emptyImageResId)
                emptyMessage?.let {
                    emptyLayout.emptyMessage.text = it
                }
            }
        }
    }

}
