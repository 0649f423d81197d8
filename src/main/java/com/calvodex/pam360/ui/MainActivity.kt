/*
 * Hosts the main screen as one container whose fragment is swapped by the navigation sheet,
 * launcher shortcuts, post-update prompts and the back button. Menu item ids from the bottom sheet
 * arrive in navigateTo, which replaces the container fragment unless one of that type is already
 * shown, or opens another activity or the about sheet. onAttachFragment tells the sheet which item
 * to check, using the fragment beneath it. The create button depends on the current fragment and
 * productVersionCompat, and is recomputed on fragment attach and on resume. onCreate must run
 * first, because it sets binding and gestureDetectorCompat, which the other methods read without
 * checks.
 */
package com.calvodex.pam360.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GestureDetectorCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.fragment.app.commit
import app.advancedsearch.AdvancedSearchFragment
import app.certs.CertsFragment
import app.csr.CsrFragment
import app.login.bindings.SettingsFragment
import app.navigation2.NavigationBottomSheetFragment
import app.navigation2.NavigationHost
import app.resourcegroups.ResourceGroupsFragment
import app.ui.lambda.SshKeysFragment
import app.util2.ProductVersionCompat
import com.calvodex.pam360.BuildConfig
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.Search
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.ui.accounts.AccountsActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import app.analytics.AnalyticsTracker
import callbacks.ResourceClickListener
import com.calvodex.pam360.feature.organization.OrganizationActivity
import com.calvodex.pam360.ui.personal.PersonalActivity
import com.calvodex.pam360.ui.resourceGroups.ResourceGroupsActivity
import com.calvodex.pam360.ui.settings.AboutBottomSheetDialogFragment
import androidx.core.view.isVisible
import d6.s_2
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityMainBinding
import gesture.NavGestureListener
import javax.inject.Inject
import passwordrequest.ui.PasswordRequestTabsFragment
import qj.a_2
import remoteconfig.RemoteConfigManager
import shortcut.ShortcutDestination
import ui.resource.ResourceListFragment
import whatsnew.UpdateUtil
import whatsnew.WhatsNewAction
import yj.k
import yj.l

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), FragmentOnAttachListener, NavigationHost, ResourceClickListener {

    @Inject
    lateinit var updateUtil: UpdateUtil

    /**
     * Assigned in onCreate by DataBindingUtil; any method that reads it before then throws,
     * because it is lateinit.
     */
    lateinit var binding: ActivityMainBinding

    lateinit var gestureDetectorCompat: GestureDetectorCompat

    /**
     * Looked up on every read, so it reflects the last executed transaction; it is null while the
     * container is empty, and then every type check in navigateTo fails and the screen is
     * replaced.
     */
    val currentFragment: Fragment? get() = supportFragmentManager.findFragmentById(binding.container.id)

    private val appInstallValues by lazy {
        AppBuildConfig.values().associateBy { it.installStatus }
    }

    /**
     * Set once from the launch intent in onCreate and never cleared, so after a SMART_LOGIN
     * shortcut launch every later showSmartLogin call passes true as well.
     */
    private var shortcutDestination: ShortcutDestination? = null
    private var shortcutConsumed = false

    private val appVersionName by lazy { BuildConfig.VERSION_NAME }

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Example: with canCreateCertificates() true and a CsrFragment shown, the first branch fails
     * on the type, and the second depends on canCreateCsr() alone; any other fragment, or none,
     * gives GONE.
     */
    fun updateFabVisibility() {
        binding.createFab.visibility =
                if (productVersionCompat.canCreateCertificates() && currentFragment is CertsFragment) View.VISIBLE
                else if (productVersionCompat.canCreateCsr() && currentFragment is CsrFragment) View.VISIBLE
                else View.GONE
    }

    /**
     * Called for every fragment attached to supportFragmentManager, because onCreate registers
     * this activity as the listener.
     */
    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        if (fragment is NavigationBottomSheetFragment) {
            // The sheet highlights the screen that lies directly below it
            val fragments = supportFragmentManager.fragments.run { get(lastIndex - 1) }
            // The sheet was just added last, so the entry before it is the screen underneath; any
            // type not listed here, including ResourceListFragment, checks the enterprise item.
            fragment.checkedItemId = when (fragments) {
                is SettingsFragment -> R.id.navSettings
                is PasswordRequestTabsFragment -> R.id.navPassAccRequest
                is ResourceGroupsFragment -> R.id.navResourceGroups
                is AdvancedSearchFragment -> R.id.navAdvancedSearch
                is SshKeysFragment -> R.id.navSshKeys
                is CertsFragment -> R.id.navCerts
                is CsrFragment -> R.id.navCsr
                else -> R.id.navEnterprise
            }
            // Returning here keeps the sheet's own attach from recomputing the create button.
            return
        }
        // Any other attached fragment may change what sits in the container, so the button's
        // visibility is recomputed.
        updateFabVisibility()
    }

    fun showAdvancedSearch() {
        val search = Search.ADVANCE_SEARCH
        // Logs the enum name with the Search class's simple name and an empty parameter map before
        // the screen is replaced.
        AnalyticsTracker.logEvent(search.name, Search::class.java.simpleName, HashMap())
        // Replacements are not added to the back stack; going back is handled by the callback
        // registered in onCreate.
        supportFragmentManager.commit {
            replace(binding.container.id, AdvancedSearchFragment())
        }
    }

    fun showPassAccRequest() {
        supportFragmentManager.commit {
            replace(binding.container.id, PasswordRequestTabsFragment())
        }
    }

    fun showHomeFragment() {
        supportFragmentManager.commit {
            replace(binding.container.id, ResourceListFragment())
        }
    }

    fun showSmartLogin() {
        supportFragmentManager.commit {
            replace(binding.container.id, SettingsFragment().apply {
                arguments = Bundle().apply {
                    // The flag is true only when the activity was launched through the SMART_LOGIN
                    // shortcut, so calls from the update prompts open plain settings otherwise.
                    putBoolean("argument_open_smart_login", shortcutDestination == ShortcutDestination.SMART_LOGIN)
                }
            })
        }
    }

    /** The top level of the resource groups, as the menu opens it. */
    val resourceGroupsArguments = MutableLiveData(
        ResourceGroupsActivity.groupsArguments("-1", null, "", "PARENTNODE", false)
    )

    fun showSettings() {
        supportFragmentManager.commit {
            replace(binding.container.id, SettingsFragment())
        }
    }

    /** The menu's routing, moved here from NavigationViewHandler, whose other code is Material's own. */
    override fun navigateTo(itemId: Int) {
        when (itemId) {
            R.id.navSettings -> {
                // Each screen is only replaced when it is not already shown, so tapping
                // the current item does not rebuild it.
                if (currentFragment !is SettingsFragment) {
                    showSettings()
                }
            }

            R.id.navEnterprise -> {
                if (currentFragment !is ResourceListFragment) {
                    showHomeFragment()
                }
            }

            R.id.navPassAccRequest -> {
                if (currentFragment !is PasswordRequestTabsFragment) {
                    showPassAccRequest()
                }
            }

            R.id.navAdvancedSearch -> {
                if (currentFragment !is AdvancedSearchFragment) {
                    showAdvancedSearch()
                }
            }

            R.id.navResourceGroups -> {
                if (currentFragment !is ResourceGroupsFragment) {
                    // This is replaced inline rather than through a show helper, and it
                    // passes the current resourceGroupsArguments value.
                    supportFragmentManager.beginTransaction().apply {
                        replace(binding.container.id, ResourceGroupsFragment().apply {
                            // A new fragment receives whatever Bundle the LiveData holds at the
                            // time of the tap, so a changed value only takes effect the next time
                            // this item opens a fresh fragment.
                            arguments = resourceGroupsArguments.value
                        }, null)
                        commit()
                    }
                }
            }

            R.id.navSshKeys -> {
                if (currentFragment !is SshKeysFragment) {
                    supportFragmentManager.beginTransaction().apply {
                        replace(binding.container.id, SshKeysFragment(), null)
                        commit()
                    }
                }
            }

            R.id.navCerts -> {
                // The create button is updated even when certificates are already shown.
                // It needs the role, a build number of at least 6200 and PKI enabled.
                binding.createFab.isVisible = productVersionCompat.canCreateCertificates()
                if (currentFragment !is CertsFragment) {
                    supportFragmentManager.beginTransaction().apply {
                        replace(binding.container.id, CertsFragment(), null)
                        commit()
                    }
                }
            }

            R.id.navCsr -> {
                // Same rule as for certificates, but it checks the CSR role.
                binding.createFab.isVisible = productVersionCompat.canCreateCsr()
                if (currentFragment !is CsrFragment) {
                    supportFragmentManager.beginTransaction().apply {
                        replace(binding.container.id, CsrFragment(), null)
                        commit()
                    }
                }
            }

            // This opens a separate activity with no current-screen check, so the
            // container fragment is left unchanged.
            R.id.navPersonal -> {
                startActivity(Intent(this, PersonalActivity::class.java))
            }

            // The about sheet is shown as a dialog over the current screen, so the container
            // fragment stays the same.
            R.id.about -> AboutBottomSheetDialogFragment().show(supportFragmentManager, AboutBottomSheetDialogFragment::class.java.simpleName)

            R.id.navUserOrgSwitch -> startActivity(Intent(this, OrganizationActivity::class.java))
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the detector reports the event as handled, the event never reaches the activity's
        // views.
        if (gestureDetectorCompat.onTouchEvent(ev)) return true
        return super.dispatchTouchEvent(ev)
    }

    override fun openResourceFilter(context: Context, resourceId: String, resourceName: String, resourceFilter: ResourceFilter, position: Int, launcher: ActivityResultLauncher<Intent>?) {
        // Uses the context the caller passes rather than this activity, and forwards the optional
        // launcher so the result can return to the caller.
        AccountsActivity.launch(context, resourceId, resourceName, resourceFilter, position, launcher)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val appUtil = l.a
        a_2.a("ZennonixAppUpdate - Do on ActivityResult:-> requestCode: $requestCode  and resultCode: $resultCode")
        val remindLater = k.REMIND_LATER_CLICKED
        // Only request codes 501 and 500 are acted on; other codes are just logged. For 501,
        // RESULT_OK is only logged, while RESULT_CANCELED runs the remind-later calls when
        // appUtil.j() returns non-null.
        if (requestCode == 501) {
            when (resultCode) {
                Activity.RESULT_OK -> a_2.a("ZennonixAppUpdate - Activity.RESULT_OK is equal to request code.")
                Activity.RESULT_CANCELED -> {
                    a_2.a("ZennonixAppUpdate - Activity.RESULT_CANCELED is equal to request code.")
                    appUtil.j()?.let { updater ->
                        l.h()
                        l.g(updater.c, remindLater)
                    }
                }
            }
        } else if (requestCode == 500) {
            // A declined update is only postponed when its type is "2"
            appUtil.j()?.let { updater ->
                if (resultCode == Activity.RESULT_CANCELED && updater.Y == "2") {
                    l.h()
                    l.g(updater.c, remindLater)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the first commit below, so the attach of the initial fragment already
        // updates the create button.
        supportFragmentManager.addFragmentOnAttachListener(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        if (intent.hasExtra("shortcut_destination")) {
            // The extra is removed after reading, so later reads of this intent no longer see a
            // shortcut.
            shortcutDestination = ShortcutDestination.fromValue(intent.getStringExtra("shortcut_destination")!!)
            intent.removeExtra("shortcut_destination")
        }

        // A restored instance keeps the fragment the system brings back instead of committing a
        // new list.
        if (savedInstanceState == null) {
            showHomeFragment()
        }

        /**
         * [shortcutDestination] is null when the launch intent carries no shortcut. Otherwise the
         * screen of the matching [ShortcutDestination] is opened.
         */
        when (if (savedInstanceState == null) shortcutDestination else null) {
            // Restored instances are mapped to null here, so a shortcut never reopens its screen
            // after recreation; both commits run in order, and the shortcut screen replaces the
            // list.
            null -> Unit
            ShortcutDestination.SMART_LOGIN -> showSmartLogin()
            ShortcutDestination.PASS_ACC_REQUEST -> showPassAccRequest()
            ShortcutDestination.ADVANCED_SEARCH -> showAdvancedSearch()
            else -> Unit
        }

        // Must exist before the first touch, because dispatchTouchEvent reads it without a check.
        gestureDetectorCompat = GestureDetectorCompat(this, NavGestureListener(this))

        binding.navMenu.setOnClickListener {
            NavigationBottomSheetFragment().show(supportFragmentManager, NavigationBottomSheetFragment::class.java.simpleName)
        }

        binding.createFab.setOnClickListener {
            // Only one of the two casts can succeed, so a single screen reacts; with any other
            // fragment, the click does nothing.
            supportFragmentManager.findFragmentById(binding.container.id)?.run {
                (this as? CertsFragment)?.openCreateScreen()
                (this as? CsrFragment)?.addAction()
            }
        }

        val installStatus = settingsPreferences.appInstallStatus
        // After an update the version-difference sheet is shown, and its SETTINGS action opens
        // settings; in every other install state, the security prompt is offered, and its callback
        // opens settings.
        if (installStatus == SettingsPreferences.AppInstallStatus.UPDATED) {
            updateUtil.showVersionDifference {
                if (it == WhatsNewAction.SETTINGS) showSmartLogin()
            }
        } else {
            updateUtil.showEnhanceSecurityPrompt(this, settingsPreferences) {
                showSmartLogin()
            }
        }

        val appUtil = l.a
        appUtil.a().e(this, s_2(appUtil.p(), this))

        // The fetched value overwrites the stored rating setting when the callback runs, which may
        // be after onCreate returns.
        RemoteConfigManager.fetchValue("in_app_rating_millis", 8) { ratingMillis ->
            settingsPreferences.inAppRatingMillis = ratingMillis
        }

        // The callback is enabled from the start and never disabled, so the system's default back
        // action never runs for this activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // From any other screen, back returns to the resource list rather than finishing,
                // since no screen is on a back stack.
                if (currentFragment !is ResourceListFragment) showHomeFragment() else finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on resume because productVersionCompat may answer differently after another
        // activity returns.
        updateFabVisibility()
    }
}
