/*
 * Shows a bottom-sheet navigation menu whose header carries the user's avatar, name, optional
 * organisation and an offline-mode toggle. Menu picks, organisation taps and drawer closing go to
 * the hosting context through the ProfileNavigationCallback captured in onAttach. Offline mode is
 * read from and written to the activity-scoped MainViewModel. onViewCreated wires the header
 * views, observers and listeners, hides the menu items that the user's role or the server build
 * does not support, and rounds the top corners. onResume re-applies the remembered selection,
 * which starts at DEFAULT_SELECTION.
 */
package com.calvodex.pam360.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import bottomsheet.ProfileNavigationCallback
import bottomsheet.collectUpdates
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.UserRolePreferences
import com.calvodex.pam360.view.OfflineToggleView
import dagger.hilt.android.AndroidEntryPoint
import databinding.BottomSheetNavigationBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.util2.ProductVersionCompat
import util.getThemeColor
import util.loadAvatar

@AndroidEntryPoint
class NavigationBottomSheetDialogFragment : Hilt_NavigationBottomSheetDialogFragment() {

    private lateinit var binding: BottomSheetNavigationBinding
    private val viewModel by activityViewModels<MainViewModel>()

    @Inject
    lateinit var loginPreferences: LoginPreferences

    @Inject
    lateinit var userRolePreferences: UserRolePreferences

    @Inject
    lateinit var organizationPreferences: OrganizationPreferences

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    private lateinit var profName: AppCompatTextView

    private lateinit var orgName: AppCompatTextView

    private lateinit var profImage: ImageView

    private lateinit var offlineToggler: OfflineToggleView

    /**
     * Stays null until onAttach, and every use goes through ?. so nothing is called while it is
     * unset.
     */
    private var callback: ProfileNavigationCallback? = null

    /**
     * Holds the last item passed to the callback; a repeated tap on it is ignored, and onResume
     * re-checks it in the menu.
     */
    private var selectedItemId = DEFAULT_SELECTION

    companion object {
        const val DEFAULT_SELECTION = 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement ProfileNavigationCallback, otherwise this cast throws
        // ClassCastException.
        callback = context as ProfileNavigationCallback?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BottomSheetNavigationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Re-checking here keeps the highlighted item in step with selectedItemId each time the
        // sheet returns to the foreground.
        binding.navigationView.setCheckedItem(selectedItemId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navigationView = binding.navigationView
        // All four header views come from the navigation view's first header, at index 0.
        profImage = navigationView.getHeaderView(0).findViewById(R.id.profileImage)
        profName = navigationView.getHeaderView(0).findViewById(R.id.profileName)
        orgName = navigationView.getHeaderView(0).findViewById(R.id.profileOrganisation)
        offlineToggler = navigationView.getHeaderView(0).findViewById(R.id.offlineModeToggler)

        // Bound to viewLifecycleOwner, so observation stops when the view is destroyed; each
        // change updates the toggle and may close the drawer.
        viewModel.offlineMode.observe(viewLifecycleOwner, ::onOfflineToggleChanged)

        profImage.loadAvatar(loginPreferences.userFullName)
        profName.text = loginPreferences.userFullName

        if (organizationPreferences.isMspBuild) {
            orgName.isVisible = true
            orgName.text = organizationPreferences.orgName
        } else {
            orgName.isGone = true
        }

        // Sets the toggle from the current value before the LiveData has delivered anything.
        offlineToggler.setOfflineEnabled(viewModel.isOfflineEnabled)

        val selectedNavItemBackgroundColor = getThemeColor(requireContext())
        // Checked items get the theme colour at alpha 30 of 255, about 12% opacity. Every other
        // state falls through to the empty-state entry, which must be added last because
        // StateListDrawable uses the first state set that matches.
        binding.navigationView.itemBackground = StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_checked),
                ColorDrawable(selectedNavItemBackgroundColor).apply { alpha = 30 }
            )
            addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
        }
        binding.navigationView.setNavigationItemSelectedListener {
            val itemId = it.itemId
            // A tap on the current item still returns true, so it stays checked, but the callback
            // is not called a second time.
            if (itemId == selectedItemId) return@setNavigationItemSelectedListener true

            callback?.onProfileNavigationItemSelected(itemId)
            selectedItemId = itemId

            return@setNavigationItemSelectedListener true
        }
        // Runs collectUpdates on the database in the fragment's lifecycle scope, so it is
        // cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            viewModel.appDatabase.collectUpdates(this@NavigationBottomSheetDialogFragment)
        }

        orgName.setOnClickListener { callback?.onSwitchOrgClick() }
        // Asks the ViewModel for the opposite of what the toggle currently shows, rather than
        // flipping the view directly.
        offlineToggler.setOnClickListener { viewModel.setOfflineEnabled(!offlineToggler.isOfflineEnabled()) }
        binding.navigationView.menu.run {
            val passwordAccessRequest = this.findItem(R.id.navPassAccRequest)
            passwordAccessRequest.isVisible = userRolePreferences.isAccessControlEnabled
            val sshKeys = this.findItem(R.id.navSshKeys)
            // The SSH keys item needs all four conditions: view permission, server build 4500 or
            // later, key management enabled for the role, and the feature enabled in the SSH key
            // settings. For example, build 4499 hides it whatever the permissions are.
            sshKeys.isVisible = userRolePreferences.canViewSshKeys
                    && productVersionCompat.buildNumber >= 4500
                    && userRolePreferences.isSshKeysManagementEnabled && productVersionCompat.getSshKeysPreferences().isSSKKeysEnabled
            val certs = this.findItem(R.id.navCerts)
            certs.isVisible = userRolePreferences.canPerformCertificateOperations && productVersionCompat.isAdvancedOperationsSupported()
            val csr = this.findItem(R.id.navCsr)
            // The CSR item uses its own permission and adds a minimum build of 5000 to the
            // advanced-operations check, while the certificates item has no build minimum here.
            csr.isVisible = userRolePreferences.canPerformCsrOperations && productVersionCompat.buildNumber >= 5000 && productVersionCompat.isAdvancedOperationsSupported()
            val personal = this.findItem(R.id.navPersonal)
            personal.isVisible = productVersionCompat.isPersonalSupported()
        }

        (binding.navigationView.background as MaterialShapeDrawable).let {
            // The cast requires the navigation view's background to be a MaterialShapeDrawable;
            // only the top two corners are rounded.
            val radius = resources.getDimension(R.dimen.bottom_sheet_background_curve_radius)
            val shapeAppearanceModel = it.shapeAppearanceModel
                .toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, radius)
                .setTopRightCorner(CornerFamily.ROUNDED, radius)
                .build()
            it.shapeAppearanceModel = shapeAppearanceModel
        }
    }

    private fun onOfflineToggleChanged(isOfflineEnabled: Boolean) {
        offlineToggler.setOfflineEnabled(isOfflineEnabled)
        // Turning offline mode on also closes the drawer through the callback, while turning it
        // off only updates the toggle.
        if (isOfflineEnabled) {
            callback?.closeDrawer()
        }
    }
}
