/*
 * Drives a screen with a toolbar that swaps between a title with a search icon and a search field,
 * a list backed by OrganizationAdapter, and an empty view that can replace the list. onCreate
 * inflates the layout through data binding, wires the toolbar controls to ToolbarClickListener and
 * OrganizationCallback objects told apart by integer codes, attaches the adapter, then observes
 * three LiveData fields of the view model. Search mode is held in the view model's isSearchActive,
 * which the back key clears before the screen may close. Anything that touches binding must run
 * after onCreate assigns it.
 */
package com.calvodex.pam360.ui.organization

import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer

import base.BaseActivity

import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.OrganizationPreferences

import databinding.ActivityOrganiztionBinding

import organization.ModelObserver
import organization.OrganizationAdapter
import organization.OrganizationCallback
import organization.ToolbarClickListener

import app.util2.ProductVersionCompat
import util.hideKeyboard
import util.setClearIcon
import util.showKeyboard

class OrganizationActivity : BaseActivity(7) {

    /**
     * Lazy delegate: the activity-scoped view model is resolved on first access, here in onCreate,
     * and kept across configuration changes.
     */
    private val organizationViewModel: OrganizationViewModel by viewModels()
    private val viewModel get() = organizationViewModel

    private lateinit var binding: ActivityOrganiztionBinding
    private lateinit var productVersionCompat: ProductVersionCompat
    private lateinit var organizationPreferences: OrganizationPreferences
    private lateinit var orgAdapter: OrganizationAdapter
    private lateinit var appInMemoryDatabase: AppInMemoryDatabase
    private lateinit var generalSettingsPreference: GeneralSettingsPreference
    private lateinit var orgList: List<OrgDetail>
    private lateinit var orgNameList: List<String>
    private lateinit var orgDetail: OrgDetail

    companion object {
        /**
         * Passed to the ToolbarClickListener of the search icon, while the add button gets code 1.
         */
        const val REQUEST_CODE_DEFAULT = 0
        /**
         * With show true the list is hidden and the empty view gets the given image and text, by
         * default the no-search-found pair; with show false only visibility flips back. Reads
         * activity.binding, so calling it before onCreate throws.
         */
        fun updateEmptyView(
            activity: OrganizationActivity,
            show: Boolean,
            emptyViewText: Int = R.string.no_search_found,
            emptyViewImage: Int = R.drawable.no_search_image
        ) {
            activity.binding.emptyView.root.visibility = if (show) View.VISIBLE else View.GONE
            activity.binding.orgRecyclerView.visibility = if (show) View.GONE else View.VISIBLE
            // Resources are only set when showing, so a hidden empty view keeps whatever it showed
            // last.
            if (show) {
                activity.binding.emptyView.emptyImage.setImageResource(emptyViewImage)
                activity.binding.emptyView.emptyText.setText(emptyViewText)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, since every later line and updateSearchViews dereference binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_organiztion)
        // ResourcesCompat.getDrawable can return null, and that nullable value goes straight to
        // setClearIcon.
        val clearIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_search_close, null)
        binding.orgSearchIcon.setOnClickListener(ToolbarClickListener(this,REQUEST_CODE_DEFAULT))
        binding.orgSearchField.setClearIcon(clearIcon, OrganizationCallback(this, 3))
        binding.orgAddButton.setOnClickListener(ToolbarClickListener(this, 1))
        // A null value, as before anything is set, counts as false, so the title shows and the
        // keyboard is hidden; a retained view model restores search mode after recreation.
        updateSearchViews(viewModel.isSearchActive.value == true)
        // The adapter callback depends on the server build number
        orgAdapter = if (productVersionCompat.buildNumber >= 6500) {
            // A build of 6500 or higher takes callback code 0, 6499 takes code 1; both branches
            // pass the stored org name.
            OrganizationAdapter(organizationPreferences.getOrgName(), OrganizationCallback(this, 0))
        } else {
            OrganizationAdapter(
                organizationPreferences.getOrgName(),
                OrganizationCallback(this, 1)
            )
        }
        binding.orgRecyclerView.adapter = orgAdapter
        // Inside apply, this is the view model, hence this@OrganizationActivity for the lifecycle
        // owner and both passed to ModelObserver.
        viewModel.apply {

            // Observers are bound to the activity lifecycle, so they are removed on destroy and
            // receive the latest value each time they become active.
            orgNameLiveData.observe(this@OrganizationActivity, Observer(OrganizationCallback(this@OrganizationActivity,2)))
            isSearchActive.observe(this@OrganizationActivity, ModelObserver(this@OrganizationActivity, this, 0))
            orgDetailLiveData.observe(this@OrganizationActivity, ModelObserver(this@OrganizationActivity, this, 1))
        }
    }

    override fun onBackPressed() {
        // Null is treated as not searching, so the default back behaviour runs.
        if (viewModel.isSearchActive.value == true) {
            // Only leaves search mode; the activity stays open until the next back press.
            viewModel.isSearchActive.value = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Shows the search container and keyboard in place of the title and icon, or the reverse.
     */
    private fun updateSearchViews(show: Boolean) {
        binding.orgToolbarText.visibility = if (show) View.GONE else View.VISIBLE
        binding.orgSearchIcon.visibility = if (show) View.GONE else View.VISIBLE
        binding.orgSearchContainer.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            binding.orgSearchField.showKeyboard()
        } else {
            binding.orgSearchField.hideKeyboard()
        }
    }
}
