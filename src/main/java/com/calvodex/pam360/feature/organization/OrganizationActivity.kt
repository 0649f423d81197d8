/*
 * A screen that lists organizations, lets the user search them and choose one, and can restart the
 * main screen in a fresh task. onCreate inflates the layout and wires the search and choose
 * controls. It sets search visibility from the view model, builds the list adapter with the stored
 * organization name, and observes network, search and list state. The observers and handlers are
 * helper objects given this activity; setEmptyState and setSearchVisible switch which views are
 * shown. onCreate reads productVersionCompat and organizationPreferences, so the injected fields
 * must be set before it runs.
 */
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
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import di.ViewModelFactory
import app.util.hideKeyboard
import app.util.setEndIconAction
import app.util.showKeyboard
import app.util2.ProductVersionCompat
import base.BaseActivity
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.ui.MainActivity
import helper.OrganizationHelper
import javax.inject.Inject
import organizationbinding.OrganizationBinding
import shared.SharedDependency
import webclient.BackPressCallback
import webclient.ContextListener

class OrganizationActivity : BaseActivity(), GeneratedComponentManager<Any> {

    companion object {
        /**
         * Starts MainActivity from the helper's activity with NEW_TASK and CLEAR_TASK. The old
         * back stack is dropped, MainActivity becomes the task's root, and the helper's activity
         * is then finished.
         */
        @JvmStatic
        fun relaunchMainActivity(activity: OrganizationActivity) {
            val hostActivity = activity.organizationHelper.activity
            val intent = Intent(hostActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            hostActivity.startActivity(intent)
            hostActivity.finish()
        }
    }

    var injected = false

    init {
        addOnContextAvailableListener(ContextListener(this, 9))
    }

    /**
     * Obtained through defaultViewModelProviderFactory, so it is built from the singleton
     * component and survives configuration changes.
     */
    val viewModel: OrganizationViewModel by viewModels()
    lateinit var binding: OrganizationBinding

    lateinit var orgAdapter: OrganizationListAdapter

    var orgList: List<OrgDetail> = emptyList()
    var filteredList: ArrayList<OrgDetail> = ArrayList()
    lateinit var orgDetail: OrgDetail

    fun onCreateInternal(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /** The holder of the Application's singleton component, which this screen's entry point is. */
    override fun generatedComponent(): Any = (application as GeneratedComponentManager<*>).generatedComponent()!!

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateInternal(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_organiztion)
        val resources: Resources = this.resources
        // Passing a null theme loads the close icon unthemed; it becomes the search field's end
        // icon.
        val drawable =
            resources.getDrawable(R.drawable.ic_search_close, null)

        binding.orgSearchIcon.setOnClickListener(OrganizationClickListener(this, 0))
        binding.orgSearchField.setEndIconAction(drawable, OrganizationResultHandler(this, 0))
        binding.btnChooseOrganization.setOnClickListener(OrganizationClickListener(this, 1))

        // A view model value outlives recreation, so an open search stays open; a null value
        // counts as closed.
        setSearchVisible(viewModel.searchEnabled.value == true)

        // Builds at or above 6500 use result handler 2, and older ones use handler 3. For example,
        // build 6500 gets handler 2 and build 6499 gets handler 3.
        orgAdapter = if (productVersionCompat.buildNumber >= 6500) {
            OrganizationListAdapter(organizationPreferences.orgName, OrganizationResultHandler(this, 2))
        } else {
            OrganizationListAdapter(organizationPreferences.orgName, OrganizationResultHandler(this, 3))
        }

        binding.orgRecyclerView.adapter = orgAdapter
        // All three observers are bound to this activity's lifecycle: they deliver only while it
        // is started and are removed when it is destroyed.
        viewModel.networkState.observe(this, FunctionObserverAdapter(16, OrganizationStateHandler(this, viewModel, 1)))
        viewModel.searchEnabled.observe(this, FunctionObserverAdapter(16, OrganizationStateHandler(this, viewModel, 0)))
        viewModel.orgListState.observe(this, FunctionObserverAdapter(16, OrganizationResultHandler(this, 1)))
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 6))
    }

    /**
     * The list and the empty state are always shown opposite each other. The image is set only
     * when showing, and it defaults to the no-search picture.
     */
    fun setEmptyState(
        visible: Boolean,
        image: Int = R.drawable.no_search_image
    ) {
        val state = binding.organizationEmptyState
        state.root.isVisible = visible
        binding.orgRecyclerView.isVisible = !visible
        if (visible) state.emptyStateImage.setImageResource(image)
    }

    /**
     * The title and search icon hide while the search container shows, and the reverse.
     */
    fun setSearchVisible(visible: Boolean) {
        binding.orgToolbarText.isVisible = !visible
        binding.orgSearchIcon.isVisible = !visible

        binding.orgSearchContainer.isVisible = visible
        // The keyboard follows the search state: it opens for the field when search shows and
        // closes when search hides.
        if (visible) {
            binding.orgSearchField.showKeyboard()
        } else {
            binding.orgSearchField.hideKeyboard()
        }
    }

    /**
     * Same factory as the other screens: view models requested without an explicit factory come
     * from the singleton component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory((generatedComponent() as HiltComponentHolder).singletonComponent)

    @Inject
    lateinit var generalSettingsPreference: GeneralSettingsPreference

    @Inject
    lateinit var sharedDependency: SharedDependency

    @Inject
    lateinit var organizationHelper: OrganizationHelper

    @Inject
    lateinit var organizationPreferences: OrganizationPreferences

    @Inject
    lateinit var appInMemoryDatabase: AppInMemoryDatabase

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat
}
