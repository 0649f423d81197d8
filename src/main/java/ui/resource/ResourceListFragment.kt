/*
 * Shows a list of resources, either the activity-wide list or the resources of one resource group.
 * Hilt injection is wired into the fragment by hand: onAttach builds a wrapped component context
 * and pulls the repository, database and organization preferences from the application's singleton
 * component. onCreate reads the group arguments and obtains ResourceViewModel, scoped to the
 * fragment for a group and to the activity otherwise. onViewCreated sets up buttons, a combined
 * item-and-footer adapter, and observers that push view-model state back into the binding, while
 * clicks and spinner selections go to the host listener or the view model.
 */
package ui.resource

import androidx.lifecycle.asLiveData
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.h1_2
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.preferences.OrganizationPreferences
import app.spinner.SpinnerSelectionListener
import app.telnovan.CountPromptProvider
import app.telnovan.FunctionObserverAdapter
import app.util.AvatarUtils
import callbacks.ResourceClickListener
import androidx.activity.result.contract.ActivityResultContracts
import app.util2.ProductVersionCompat
import di.HiltComponentHolder
import di.ViewModelFactory
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions
import databinding.FragmentResourceBinding
import kotlinx.coroutines.launch
import resourcelist.ResourceAdapter
import resourcelist.ResourceListCallbacks
import ui.resources.ResourceViewModel

class ResourceListFragment : Fragment(), ResourceListCallbacks, SpinnerSelectionListener,
    GeneratedComponentManager<Any> {

    /**
     * Assigned by injectFields during attach; reading it before then throws, because it is
     * lateinit.
     */
    private lateinit var resourceRepository: ProductVersionCompat

    lateinit var database: AppInMemoryDatabase

    lateinit var organizationPreferences: OrganizationPreferences

    internal lateinit var binding: FragmentResourceBinding

    lateinit var resourceAdapter: ResourceAdapter

    lateinit var footerAdapter: CountPromptProvider

    /**
     * Stays false when no arguments are supplied, which selects the activity-scoped view model and
     * the full list.
     */
    var isResourceGroupResources: Boolean = false
    /**
     * Assigned only when arguments exist; in group mode onItemSelected uses it to build the
     * favourite filter.
     */
    lateinit var resourceGroupId: String
    private lateinit var resourceGroupName: String

    lateinit var resourceViewModel: ResourceViewModel

    private var listener: ResourceClickListener? = null

    /**
     * Mode 0 of the collector, bound to this fragment, which toggles the make-offline button and
     * its progress indicator from work states.
     */
    private val offlineStateCollector = ResourceStateCollector(
        this,
        0
    )

    /**
     * Registered as a field initializer so the launcher exists before the fragment reaches
     * CREATED, as registerForActivityResult requires; results are handled by
     * ResourceFragmentListener.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ResourceFragmentListener(this)
    )

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Rejects an attach to a different activity: an existing hiltContext must belong to the
        // same activity, so a retained fragment fails here.
        Preconditions.checkState(hiltContext == null ||
                FragmentComponentManager.findActivity(hiltContext) === activity,
            "onAttach called multiple times with different Context! " +
                    "Hilt Fragments should not be retained.")
        // Both onAttach overloads run initComponentContext and injectFields; each is guarded, so
        // running them twice does no double work.
        initComponentContext()
        injectFields()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentContext()
        injectFields()
        // The host becomes the click listener only if it implements ResourceClickListener;
        // otherwise listener stays null and resource clicks do nothing.
        if (context is ResourceClickListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isResourceGroupResources = it.getBoolean("argument_is_resource_group_resources")
            // When arguments exist, they must carry both the group id and the group name, or the
            // !! throws here.
            resourceGroupId = it.getString("argument_resource_group_id")!!
            resourceGroupName = it.getString("argument_resource_group_name")!!
        }
        // A group list gets its own view model per fragment, while the main list uses the
        // activity's store, so the same instance is returned throughout that activity.
        val owner: ViewModelStoreOwner = if (isResourceGroupResources) this else requireActivity()
        val factory: ViewModelProvider.Factory = if (isResourceGroupResources) {
            ResourceViewModelFactory(this, arguments, this)
        } else {
            ResourceViewModelFactory(arguments, requireActivity(), this)
        }
        resourceViewModel = ViewModelProvider(owner, factory).get(ResourceViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentResourceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Views inflated through this inflater get the Hilt context wrapper instead of the plain
        // activity context.
        return layoutInflater.cloneInContext(
            FragmentComponentManager.createContextWrapper(layoutInflater, this)
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the main list saves its filter name; a group list rebuilds its filter from the
        // arguments.
        if (!isResourceGroupResources) {
            outState.putString(
                "saved_state_selected_resource_filter",
                resourceViewModel.filter.filterName
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        with(binding) {
            // The list starts hidden; showNoDataView and the observers later choose between the
            // list and the empty view.
            resourceRecyclerView.isVisible = false
            if (isResourceGroupResources) {
                backButton.isVisible = true
                backButton.setOnClickListener(ResourceViewClickListener(this@ResourceListFragment, 0))
                // In group mode the make-offline container button is reused as a title showing the
                // group name without an icon, and no click handler is set on it below.
                makeOfflineBtnContainerButton.text = resourceGroupName
                makeOfflineBtnContainerButton.icon = null
                // Shown only when offline caching is enabled and the repository settings are not
                // already in offline mode.
                makeOfflineBtnContainer.isVisible =
                    if (organizationPreferences.isOfflineCacheEnabled) {
                        !resourceViewModel.repository.settingsPreferences.offlineMode
                    } else {
                        false
                    }
            }
        }
        binding.resourceRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        with(binding) {
            swipeRefresh.setOnRefreshListener(ResourceFragmentListener(this@ResourceListFragment))
            if (!isResourceGroupResources) {
                makeOfflineBtnContainerButton.setOnClickListener(ResourceViewClickListener(this@ResourceListFragment, 1))
            }
            makeOfflineBtn.setOnClickListener(ResourceViewClickListener(this@ResourceListFragment, 2))
        }

        resourceAdapter = ResourceAdapter(this)
        footerAdapter = CountPromptProvider(3, this)

        with(binding) {
            // Items and footer are shown as one list, with resourceAdapter passed before
            // footerAdapter.
            resourceRecyclerView.adapter = AvatarUtils.concatAdapters(resourceAdapter, footerAdapter)
        }
        // Collection runs in the view lifecycle scope, so it ends when the view is destroyed and
        // starts again with each new view.
        viewLifecycleOwner.lifecycleScope.launch {
            resourceViewModel.offlineModeFlow.collect {
                // A null value means the offline mode is not known yet, so visibility is left
                // unchanged.
                if (it == null) return@collect
                if (!isResourceGroupResources) {
                    // Only the main list updates the container here, and only when
                    // canSyncResourceList is true; for example, offline mode false with caching
                    // enabled shows it, and offline mode true hides it.
                    if (resourceRepository.canSyncResourceList()) {
                        with(binding.makeOfflineBtnContainer) {
                            val shouldVisible = !it && organizationPreferences.isOfflineCacheEnabled
                            isVisible = shouldVisible
                        }
                    }
                }
            }
        }
        with(resourceViewModel) {
            // Each observer wraps ResourceStateObserver with a different mode, one per view-model
            // stream: selected filter index, resource state, resource list and loading state.
            selectedFilterIndex.asLiveData().observe(
                viewLifecycleOwner,
                FunctionObserverAdapter(3, ResourceStateObserver(this@ResourceListFragment, 0))
            )
            resourceStateFlow.observe(
                viewLifecycleOwner,
                FunctionObserverAdapter(3, ResourceStateObserver(this@ResourceListFragment, 1))
            )
            resourceList.observe(
                viewLifecycleOwner,
                FunctionObserverAdapter(3, ResourceStateObserver(this@ResourceListFragment, 2))
            )
            loadingState.observe(
                viewLifecycleOwner,
                FunctionObserverAdapter(3, ResourceStateObserver(this@ResourceListFragment, 3))
            )
            repository.offlineModeChanges().observe(
                viewLifecycleOwner,
                FunctionObserverAdapter(3, h1_2(20, this@ResourceListFragment, this))
            )
        }

    }

    /**
     * When show is true, a non-null message replaces the text and returns early; otherwise the
     * default string is used. For example, showNoDataView(true) shows no_data_image with
     * no_data_available.
     */
    fun showNoDataView(show: Boolean, image: Int = R.drawable.no_data_image, message: String? = null) {
        with(binding) {
            noDataLayout.root.isVisible = show
            resourceRecyclerView.isVisible = !show
            if (show) {
                noDataLayout.noDataImage.setImageResource(image)
                if (message != null) {
                    noDataLayout.noDataText.text = message
                    return
                }
                noDataLayout.noDataText.setText(R.string.no_data_available)
            }
        }
    }

    override fun onResourceClick(position: Int, resourceId: String, resourceName: String) {
        val filter = resourceViewModel.filter
        // A result launcher is passed only for the FAVOURITEPASSWORD filter, so only that flow
        // reports back through ResourceFragmentListener.
        listener?.openResourceFilter(requireContext(), resourceId, resourceName, filter, position, if (filter == ResourceFilter.FAVOURITEPASSWORD) activityResultLauncher else null)
    }

    override fun getContext(): Context? {
        // Returns null before attach unless the context fix flag was recorded as disabled;
        // otherwise it returns the Hilt wrapper.
        if (super.getContext() == null && !contextInitialized) {
            return null
        }
        initComponentContext()
        return hiltContext
    }

    /**
     * The volatile field and the lock give double-checked lazy creation, so concurrent callers of
     * generatedComponentManager share one FragmentComponentManager.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null
    private val loadLock = Any()

    /** The holder of the Application's singleton component, which this fragment's entry point is. */
    override fun generatedComponent(): Any =
        (requireContext().applicationContext as GeneratedComponentManager<*>).generatedComponent()!!

    protected fun generatedComponentManager(): FragmentComponentManager {
        if (componentManager == null) {
            synchronized(loadLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager()
                }
            }
        }
        return componentManager!!
    }

    protected fun createComponentManager(): FragmentComponentManager =
        FragmentComponentManager(this)

    private var hiltContext: ContextWrapper? = null
    private var contextInitialized = false
    /**
     * Built from the application singleton component; onCreate supplies its own factory, so this
     * one serves lookups made without an explicit factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory((generatedComponent() as HiltComponentHolder).singletonComponent)

    override fun onItemSelected(position: Int, spinnerText: String, requestCode: String) {
        // Only selections from the "resource_filters" spinner are handled; other request codes are
        // ignored.
        if (requestCode == "resource_filters") {
            lifecycleScope.launch {
                if (isResourceGroupResources) {
                    // In group mode the favourite entry maps to a filter derived from
                    // resourceGroupId instead of the index; if filterList has no value, the
                    // comparison is false and the index is used.
                    if (ResourceFilter.FAVOURITE == resourceViewModel.filterList.value?.get(position)) {
                        resourceViewModel.updateFilter(ResourceFilter.getResourceFilter(resourceGroupId))
                    } else {
                        resourceViewModel.updateFilter(position)
                    }
                } else {
                    resourceViewModel.updateFilter(position)
                }
            }
        }
    }

    private fun initComponentContext() {
        // Runs once, so later calls keep the first wrapper; contextInitialized lets getContext
        // return the wrapper even when the base context is null.
        if (hiltContext == null) {
            hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    private fun injectFields() {
        // The flag keeps injection to a single run even though both onAttach overloads call this
        // method.
        if (!_injected) {
            _injected = true
            val component = (generatedComponent() as HiltComponentHolder).singletonComponent
            resourceRepository = component.productVersionCompatProvider.get()
            database = component.appInMemoryDatabaseProvider.get()
            organizationPreferences = component.organizationPreferencesProvider.get()

        }
    }

    private var _injected = false
}
