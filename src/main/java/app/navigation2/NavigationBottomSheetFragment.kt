/*
 * Shows the app's navigation menu as a bottom sheet, with a header carrying the user's avatar,
 * name, organization and an offline-mode switch. A menu tap records the checked item, asks the
 * hosting activity through NavigationHost to navigate, then dismisses the sheet, and onStart
 * re-applies the stored checked item. Offline state comes from the activity-scoped
 * NavigationViewModel's mobile config, both observed and read from settings, and switching back
 * online queues an audit sync job. Menu item visibility is worked out from role flags, the server
 * build number and feature support read through productVersionCompat.
 */
package app.navigation2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.calvodex.pam360.workers.AuditSyncWorker
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.databinding.BottomSheetNavigationBinding
import app.policy.NavigationPolicy
import app.util.showAvatar
import app.util2.ProductVersionCompat
import app.util2.createAdaptiveSelectableItemBackground
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.view.OfflineToggleView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class NavigationBottomSheetFragment : Hilt_NavigationBottomSheetFragment() {

    /**
     * This is a Lazy, not a `by` delegate, so every use goes through `.value`; the ViewModel is
     * shared with the activity, not owned by this sheet.
     */
    val offlineModeDelegate = activityViewModels<NavigationViewModel>()

    private lateinit var binding : BottomSheetNavigationBinding

    @Inject
    lateinit var organizationPreferences: OrganizationPreferences

    @Inject
    lateinit var loginPreferences: LoginPreferences

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    var navigationHost: NavigationHost? = null

    private lateinit var profileName : AppCompatTextView
    private lateinit var orgName : AppCompatTextView
    private lateinit var profileImage : ImageView
    private lateinit var offlineToggler : OfflineToggleView

    /**
     * Survives dismissals only while this fragment instance is reused; 0 means no item has been
     * checked yet.
     */
    var checkedItemId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement NavigationHost, otherwise this cast throws while the
        // fragment attaches.
        navigationHost = context as NavigationHost
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BottomSheetNavigationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so the last chosen destination is highlighted again each time the
        // sheet is shown.
        binding.navigationView.setCheckedItem(checkedItemId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All four header views come from the navigation view's first header.
        profileImage = binding.navigationView.getHeaderView(0).findViewById(R.id.profileImage)
        profileName = binding.navigationView.getHeaderView(0).findViewById(R.id.profileName)
        orgName = binding.navigationView.getHeaderView(0).findViewById(R.id.profileOrganisation)
        offlineToggler = binding.navigationView.getHeaderView(0).findViewById(R.id.offlineModeToggler)

        // Tied to viewLifecycleOwner so the observer is dropped when the sheet's view is
        // destroyed.
        offlineModeDelegate.value.mobileConfig.offlineModeLiveData.observe(viewLifecycleOwner) {
            offlineToggler.setOfflineEnabled(it)
        }

        profileImage.showAvatar(loginPreferences.userFullName)
        profileName.text = loginPreferences.userFullName
        if (productVersionCompat.serverPreferences.isMSPSupported) {
            orgName.visibility = View.VISIBLE
            orgName.text = organizationPreferences.orgUrlName
        } else {
            orgName.visibility = View.GONE
        }

        // Sets the switch from stored settings right away, without waiting for the LiveData to
        // emit.
        offlineToggler.setOfflineEnabled((offlineModeDelegate.value.mobileConfig.settingsPreferences as SettingsPreferences).offlineMode)

        binding.navigationView.itemBackground = createAdaptiveSelectableItemBackground(requireContext())

        binding.navigationView.setNavigationItemSelectedListener {

            // About is left out so the highlight stays on the last real destination, not on the
            // about screen.
            if(it.itemId != R.id.about) {
                checkedItemId = it.itemId
            }

            navigationHost?.navigateTo(it.itemId)
            // Navigation is requested before dismissing; returning true marks the tapped item as
            // selected.
            dismiss()
            true
        }

        lifecycleScope.launch {
            offlineModeDelegate.value.refreshUserDetails()
        }

        orgName.setOnClickListener {
            navigationHost?.navigateTo(R.id.navUserOrgSwitch)

        }
        offlineToggler.setOnClickListener {
            offlineModeDelegate.value.mobileConfig.invertOfflineMode()
            offlineToggler.setOfflineEnabled((offlineModeDelegate.value.mobileConfig.settingsPreferences as SettingsPreferences).offlineMode)
            // Going online sends the audits stored while offline.
            if (!(offlineModeDelegate.value.mobileConfig.settingsPreferences as SettingsPreferences).offlineMode) {
                // With REPLACE, a pending sync of the same name is cancelled and swapped for this
                // one, so quick toggles keep only one job queued.
                WorkManager.getInstance(requireContext()).enqueueUniqueWork("offline_audit_sync", ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(AuditSyncWorker::class.java))
            }
        }

        binding.navigationView.menu.apply {

            findItem(R.id.navPassAccRequest).isVisible = (productVersionCompat as NavigationPolicy).userRolePreferences.isAccessControlEnabled

            // SSH keys need server build 4500 or later, CSR needs 5000 or later
            findItem(R.id.navSshKeys).isVisible = (productVersionCompat as NavigationPolicy).run {
                // With buildNumber 4800 and the other flags true, SSH keys show but the CSR check
                // below fails its 5000 test.
                userRolePreferences.canViewSshKeys
                        && buildNumber >= 4500
                        && userRolePreferences.isSshKeysManagementEnabled
                        && getSshKeysPreferences().isSSKKeysEnabled
            }

            findItem(R.id.navCerts).isVisible = (productVersionCompat as NavigationPolicy).run {
                userRolePreferences.canViewCertificates
                        && isAdvancedOperationsSupported()
            }

            findItem(R.id.navCsr).isVisible = (productVersionCompat as NavigationPolicy).run {
                userRolePreferences.canViewCsr && buildNumber >= 5000 && isAdvancedOperationsSupported()
            }

            findItem(R.id.navPersonal).isVisible = (productVersionCompat as NavigationPolicy).isPersonalSupported()
        }

        (binding.navigationView.background as MaterialShapeDrawable).apply {
            // Only the top two corners are rounded with this radius; the bottom corners keep their
            // current shape.
            val radius = resources.getDimension(R.dimen.bottom_sheet_background_curve_radius)
            setShapeAppearanceModel(
                shapeAppearanceModel
                    .toBuilder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, 0f)
                    .setTopLeftCornerSize(radius)
                    .setTopRightCorner(CornerFamily.ROUNDED, 0f)
                    .setTopRightCornerSize(radius)
                    .build()
            )
        }
    }
}
