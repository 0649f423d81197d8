/*
 * Shows a searchable, pull-to-refresh certificate list backed by an activity-scoped
 * CertsViewModel. Its networkState and certificates LiveData drive the error layout, the footer
 * and the rows. The Hilt entry point is implemented directly here: the first attach builds a
 * component context wrapper and injects the offline mode delegate once. getContext, the layout
 * inflater and the view model factory all go through that component. Creating a certificate
 * launches CreateKmpActivity through a launcher registered in onCreate, and CertCreateCallback
 * receives the result. In offline mode a prompt dialog replaces the create screen, and whether
 * that prompt is open survives recreation.
 */
package app.certs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.h1_2
import androidx.recyclerview.widget.LinearLayoutManager
import certificate.ui.CertificateDetailFragment
import androidx.core.os.bundleOf
import android.content.ContextWrapper
import app.clicks.SearchOpenListener
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import di.HiltComponentHolder
import di.ViewModelFactory
import app.dialog.AlertDialogHelper
import app.common.BackPressHandler
import app.common.CreateActionHandler
import app.coroutine.ItemClickCallback
import databinding.LayoutKmpBinding
import offline.OfflineModeDelegate
import app.telnovan.CountPromptProvider
import app.telnovan.FunctionObserverAdapter
import app.ui.dispatch.ClickDispatcher
import app.util.AvatarUtils
import com.calvodex.kmp.feature.create.CertificateManagement
import com.calvodex.pam360.ui.kmp.certificatesManagement.create.CreateKmpActivity
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CertMeta
import webclient.NegativeClickListener

/**
 * Displays the list of certificates.
 */
class CertsFragment : Fragment(), BackPressHandler, CreateActionHandler, GeneratedComponentManager<Any> {

    // Binding
    lateinit var binding: LayoutKmpBinding

    // ViewModel
    val viewModel by activityViewModels<CertsViewModel>()

    // Hilt
    var componentContext: ContextWrapper? = null

    /**
     * Both onAttach overloads call inject(), and the framework can run both for a single attach.
     * This flag keeps the delegate from being fetched twice.
     */
    var injected = false

    // Injected
    lateinit var offlineModeDelegate: OfflineModeDelegate

    // Adapters
    lateinit var certsAdapter: CertsAdapter
    /**
     * Footer row placed after the certificate rows; CertsStateObserver hands it the LOADING and
     * SUCCESS states.
     */
    lateinit var footerAdapter: CountPromptProvider

    // Other
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Kept so openDetails can tell whether a details sheet is already added.
     */
    var certificateDetailFragment: CertificateDetailFragment? = null

    /**
     * True while the offline-mode dialog is up. It is saved to the bundle and restored in
     * onCreate, so onViewCreated can reopen the dialog after recreation. DialogCancelListener kind
     * 0 resets it when the dialog is cancelled.
     */
    var offlineModePromptShowing = false
    /**
     * Set in initContextIfNeeded; when true, getContext keeps returning the wrapper even after the
     * base context is gone.
     */
    var contextAvailable = false

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        // A fragment re-attached to a different activity would still hold a wrapper around the old
        // one, so that case fails here.
        Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContextIfNeeded()
        inject()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContextIfNeeded()
        inject()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            offlineModePromptShowing = it.getBoolean(OFFLINE_MODE_PROMPT_SHOWING)
        }
        // Registration has to happen before the fragment is started, which is why it is done in
        // onCreate and not in openCreateScreen.
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CertCreateCallback(this)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layoutBinding = LayoutKmpBinding.inflate(inflater, container, false)
        layoutBinding.displayedFragmentTitle = getString(R.string.certs_fragment_title)
        binding = layoutBinding
        return layoutBinding.root
    }

    // Hilt: inflated views get the component context.
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val base = super.onGetLayoutInflater(savedInstanceState)
        return base.cloneInContext(FragmentComponentManager.createContextWrapper(base, this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(OFFLINE_MODE_PROMPT_SHOWING, offlineModePromptShowing)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        val binding = binding
        val srlCertsFragment = binding.swipeRefresh
        val mRecyclerView = binding.recyclerView
        srlCertsFragment.setOnRefreshListener(CertCreateCallback(this))

        binding.searchField.run {
            setHint(R.string.certs_fragment_search_hint)

            val drawable = resources.getDrawable(R.drawable.ic_close, null)
            // Passes the close icon and a kind 1 CertsStateObserver, which filters the list by
            // each text it receives.
            AvatarUtils.setupSearchField(binding.searchField, drawable, CertsStateObserver(1, this@CertsFragment))
        }

        binding.searchIcon.setOnClickListener(SearchOpenListener(this, 5))
        binding.backNavBtn.setOnClickListener(ClickDispatcher(4, binding, this))

        // Hidden until showErrorState(..., false) reveals it.
        mRecyclerView.visibility = View.GONE
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        if (offlineModePromptShowing) {
            showOfflineModeDialog()
        }
        // Row taps go to openDetails; the rows and the footer share one RecyclerView through the
        // concatenated adapter.
        certsAdapter = CertsAdapter(::openDetails)
        footerAdapter = CountPromptProvider(2, this@CertsFragment)
        mRecyclerView.adapter = AvatarUtils.concatAdapters(certsAdapter, footerAdapter)
        with(viewModel) {
            networkState.observe(viewLifecycleOwner, CertsStateObserver(0, this@CertsFragment))
            certificates.observe(
                viewLifecycleOwner,
                FunctionObserverAdapter(19, h1_2(19, this@CertsFragment, this))
            )
            offlineModeDelegate.offlineModeLiveData.observe(
                viewLifecycleOwner,
                ItemClickCallback(this, 13)
            )

            // The activity-scoped view model keeps searchActive across view recreation. The text
            // now in the field is therefore filtered again and the search UI is reopened.
            if (searchActive) {
                filterCerts(
                    this@CertsFragment.binding.searchField.text.toString()
                )

                setSearchMode(true)
            }
        }
    }

    /**
     * With show true, the empty layout replaces the list and shows imageResId. A null errorMessage
     * leaves the earlier message text in place. With show false, only the list is visible.
     */
    fun showErrorState(imageResId: Int, errorMessage: String?, show: Boolean) {
        binding.emptyLayout.root.visibility = if (show) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (show) View.GONE else View.VISIBLE
        if (show) {
            binding.emptyLayout.emptyImage.setImageResource(imageResId)
            errorMessage?.let {
                binding.emptyLayout.emptyMessage.text = it
            }
        }
    }

    private fun openDetails(certMeta: CertMeta) {
        // One details sheet at a time.
        if (certificateDetailFragment?.isAdded == true) return
        // The sheet gets the certificate id and common name as arguments and is added to the child
        // fragment manager under a fixed tag.
        certificateDetailFragment = CertificateDetailFragment().apply {
            arguments = bundleOf("arg_cert_id" to certMeta.certId, "arg_cert_name" to certMeta.commonName)
            show(this@CertsFragment.childFragmentManager, "certificate_detail_bottom_sheet")
        }
    }

    override fun openCreateScreen() {
        // In offline mode the create screen is never launched; the prompt is shown in its place.
        if (offlineModeDelegate.settingsPreferences.offlineMode) {
            showOfflineModeDialog()
            return
        }
        activityResultLauncher.launch(
            Intent(context, CreateKmpActivity::class.java).apply {
                putExtra("create_title", CertificateManagement.SSLCERTIFICATE.certType)
            }
        )
    }

    fun showOfflineModeDialog() {
        offlineModePromptShowing = true
        AlertDialogHelper.showAlertDialog(
            requireContext(),
            getString(R.string.not_supported_in_offline_mode_message),
            negativeClickListener = NegativeClickListener(this, 1),
            onCancelListener = DialogCancelListener(0, this),
        )
    }

    fun setSearchMode(isSearchMode: Boolean) {
        when {
            isSearchMode -> AvatarUtils.showKeyboard(binding.searchField)
            !isSearchMode -> AvatarUtils.hideKeyboard(binding.searchField)
        }
        // Search mode hides the title and search icon, shows the back button and search container,
        // and disables pull-to-refresh. The flag lives in the view model so it outlasts this view.
        viewModel.searchActive = isSearchMode
        binding.titleView.visibility = if (isSearchMode) View.GONE else View.VISIBLE
        binding.searchIcon.visibility = if (isSearchMode) View.GONE else View.VISIBLE
        binding.backNavBtn.visibility = if (!isSearchMode) View.GONE else View.VISIBLE
        binding.searchContainer.visibility = if (!isSearchMode) View.GONE else View.VISIBLE
        binding.swipeRefresh.isEnabled = !isSearchMode
    }

    /**
     * Consumes back only while searching, by running the back button's click listener. Otherwise
     * it returns false so the host handles the press.
     */
    override fun onBackPressed() = if (viewModel.searchActive) {
        binding.backNavBtn.performClick()
        true
    } else {
        false
    }

    override fun getContext(): Context? {
        // Returns null only when the base context is gone and contextAvailable is false; otherwise
        // it returns the lazily created wrapper.
        if (super.getContext() == null && !contextAvailable) {
            return null
        }
        initContextIfNeeded()
        return componentContext
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory((generatedComponent() as HiltComponentHolder).singletonComponent)

    fun initContextIfNeeded() {
        if (componentContext == null) {
            // Created once, and later calls keep this first wrapper, which is the one the onAttach
            // check compares against.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            contextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    private fun inject() {
        if (!injected) {
            injected = true
            offlineModeDelegate = (generatedComponent() as HiltComponentHolder).singletonComponent.offlineModeDelegate()
        }
    }

    /** The holder of the Application's singleton component, which this fragment's entry point is. */
    override fun generatedComponent(): Any =
        (requireContext().applicationContext as GeneratedComponentManager<*>).generatedComponent()!!


    companion object {
        /**
         * Bundle key under which offlineModePromptShowing is saved.
         */
        private const val OFFLINE_MODE_PROMPT_SHOWING = "offline_mode_prompt_showing"
    }
}
