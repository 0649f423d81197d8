package com.calvodex.pam360.feature.organization

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.telnovan.FunctionObserverAdapter
import app.session2.OrganizationClickListener
import app.session2.OrganizationListAdapter
import app.session2.OrganizationResultHandler
import app.session2.OrganizationStateHandler
import app.session2.OrganizationViewModel
import app.session2.OrganizationViewModelProducer
import app.util.ViewModelFactories
import app.util.hideKeyboard
import app.util.setEndIconAction
import app.util.showKeyboard
import app.util2.ProductVersionCompat
import base.BaseActivity
import bindingutil.BindingMapperRegistry
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.ui.MainActivity
import componentholder.ComponentHolder
import componentmanager.ActivityComponentManager
import androidx.lifecycle.ViewModelLazy
import helper.OrganizationHelper
import javax.inject.Inject
import organizationbinding.OrganizationBinding
import savedstate.ScannerHelper
import shared.SharedDependency
import webclient.BackPressCallback
import webclient.ContextListener

class OrganizationActivity : BaseActivity(), ComponentHolder {

    companion object {
        @JvmStatic
        fun relaunchMainActivity(activity: OrganizationActivity) {
            val hostActivity = activity.organizationHelper.activity
            val intent = Intent(hostActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            hostActivity.startActivity(intent)
            hostActivity.finish()
        }
    }

    private var stateHolder: ScannerHelper? = null

    /**
     * Volatile, so that a manager created under the lock is seen by the first, lock-free check.
     */
    @Volatile
    private var activityComponentManager: ActivityComponentManager? = null
    private val componentManagerLock = Any()
    var injected = false

    init {
        addOnContextAvailableListener(ContextListener(this, 9))
    }

    private val viewModel by ViewModelLazy(
        OrganizationViewModel::class,
        OrganizationViewModelProducer(this, 1),
        OrganizationViewModelProducer(this, 0),
        OrganizationViewModelProducer(this, 2)
    )
    private lateinit var binding: OrganizationBinding

    private lateinit var orgAdapter: OrganizationListAdapter

    private var orgList: List<OrgDetail?>? = null
    private var orgArrayList: ArrayList<OrgDetail?>? = null
    private var selectedOrg: OrgDetail? = null

    // Lazily creates the component manager, guarded by double-checked locking
    fun componentManager(): ActivityComponentManager {
        if (activityComponentManager == null) {
            synchronized(componentManagerLock) {
                if (activityComponentManager == null) {
                    activityComponentManager = ActivityComponentManager(this)
                }
            }
        }
        return activityComponentManager!!
    }

    /**
     * Order matters: super.onCreate first, then the state holder. Extras are supplied only if the
     * holder still needs them.
     */
    fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = componentManager().stateHolder()
        stateHolder = holder
        if (holder.needsExtras()) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateInternal(savedInstanceState)

        binding = BindingMapperRegistry.setContentView(this, R.layout.activity_organiztion)
        val resources: Resources = this.resources
        // A null theme loads the drawable without applying any theme attributes.
        val drawable =
            resources.getDrawable(R.drawable.ic_search_close, null)

        binding.orgSearchIcon.setOnClickListener(OrganizationClickListener(this, 0))
        binding.orgSearchField.setEndIconAction(drawable, OrganizationResultHandler(this, 0))
        binding.btnChooseOrganization.setOnClickListener(OrganizationClickListener(this, 1))

        // A null search-mode value counts as not searching, so the toolbar title shows by default.
        setSearchVisible(viewModel.searchMode.value == true)

        // Build numbers of 6500 and above get result handler 2, and anything lower gets handler 3.
        // For example, 6499 takes the older path and 6500 the newer.
        orgAdapter = if (productVersionCompat.buildNumber >= 6500) {
            OrganizationListAdapter(organizationPreferences.getOrgName(), OrganizationResultHandler(this, 2))
        } else {
            OrganizationListAdapter(organizationPreferences.getOrgName(), OrganizationResultHandler(this, 3))
        }

        binding.orgRecyclerView.adapter = orgAdapter
        // The observers are registered after the adapter is attached, so list updates always have
        // a target.
        viewModel.networkState.observe(this, FunctionObserverAdapter(16, OrganizationResultHandler(this, 1)))
        viewModel.searchMode.observe(this, FunctionObserverAdapter(16, OrganizationStateHandler(this, viewModel, 0)))
        viewModel.orgListState.observe(this, FunctionObserverAdapter(16, OrganizationStateHandler(this, viewModel, 1)))
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 6))
    }

    /**
     * The empty state and the list are never visible together. The image is set only when the
     * empty state is shown.
     */
    private fun setEmptyState(
        visible: Boolean,
        image: Int = R.drawable.no_search_image
    ) {
        val state = binding.organizationEmptyState
        state.root.isVisible = visible
        binding.orgRecyclerView.isVisible = !visible
        if (visible) state.emptyStateImage.setImageResource(image)
    }

    /**
     * The title and search icon are hidden exactly while the search container is visible. The
     * keyboard follows the same state.
     */
    private fun setSearchVisible(visible: Boolean) {
        binding.orgToolbarText.isVisible = !visible
        binding.orgSearchIcon.isVisible = !visible

        binding.orgSearchContainer.isVisible = visible
        if (visible) {
            binding.orgSearchField.showKeyboard()
        } else {
            binding.orgSearchField.hideKeyboard()
        }
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return ViewModelFactories.activityFactory(this, super.getDefaultViewModelProviderFactory())
    }

    override fun onDestroy() {
        super.onDestroy()
        stateHolder?.extras = null
    }

    /**
     * These lateinit fields are read in onCreate, so they must be injected before it runs. Reading
     * one earlier throws.
     */
    @Inject
    lateinit var generalSettings: GeneralSettingsPreference

    @Inject
    lateinit var sharedDependency: SharedDependency

    @Inject
    lateinit var organizationHelper: OrganizationHelper

    @Inject
    lateinit var organizationPreferences: OrganizationPreferences

    @Inject
    lateinit var database: AppInMemoryDatabase

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat
}
