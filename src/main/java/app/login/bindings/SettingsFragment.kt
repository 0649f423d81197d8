/*
 * Shows the settings screen. On each resume it reads stored preferences into the data-bound layout
 * and wires every row to a bottom-sheet list, a switch, a separate settings activity or a
 * SettingsClickListener; onItemSelected writes the choices back. Swift-login choices go through
 * the view model's passphraseRequest (personal) and logoutRequest (primary) live data. Observers
 * attached in onResume hand each new value to enableSwiftLogin, and atomic in-flight flags keep
 * only one enable running per scope. Results from the authentication screens come back in
 * onActivityResult, which updates the row text and clears those values and flags.
 * refreshOptionStates works out which rows are enabled or visible from offline mode, server
 * capability and organization settings.
 */
package app.login.bindings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.dialog.AlertDialogHelper
import app.analytics.AnalyticsTracker
import app.auth.ResultCodes
import app.common.isDialogFragmentShowing
import app.dialog.showSpinnerBottomSheet
import app.auth.SecondaryAuthMode
import app.settings.SettingsHelper
import app.spinner.SpinnerBottomSheetFragment
import app.spinner.SpinnerSelectionListener
import app.swiftlogin.SwiftLoginCompat
import app.tracking.TrackingConsent
import app.tracking.setTrackingState
import app.ui.fields.FragmentSettingsBinding
import app.util2.ProductVersionCompat
import app.util2.allUiModes
import app.util2.fetchSupportedBiometrics
import com.calvodex.pam360.ui.settings.AboutBottomSheetDialogFragment
import app.util2.clearLiveDataValue
import app.util2.getDisplayName
import app.util2.showToastResource
import app.util2.toSecondaryAuthMode
import app.util2.toSwiftLogin
import app.util2.getDisplayTitle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.SwiftLogin_Personal
import com.calvodex.pam360.util.ClipboardTimeout
import com.calvodex.pam360.util.KeepAlivePeriod
import com.calvodex.pam360.util.SkipPassphrasePeriod
import com.calvodex.pam360.util.SwiftLogin
import com.calvodex.pam360.util.UIMode
import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.PassphrasePreferences
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.feature.settings.SettingsActivity
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Hilt-injected fragment that also acts as the SpinnerSelectionListener; onItemSelected tells
 * selections apart by the request-code string given to showListDialog.
 */
@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment(), SpinnerSelectionListener {

    /**
     * Supplies the header's full name, and has its stored login password reset when enabling the
     * primary swift login fails.
     */
    @Inject
    internal lateinit var loginPreferences: LoginPreferences

    @Inject
    internal lateinit var passphrasePreferences: PassphrasePreferences

    /**
     * Supplies the server URL shown in the header on each resume.
     */
    @Inject
    internal lateinit var serverPreferences: ServerPreferences

    @Inject
    internal lateinit var generalSettingsPreference: GeneralSettingsPreference

    /**
     * Application context, used to read this package's version name for the version row.
     */
    @Inject
    @ApplicationContext
    internal lateinit var appContext: Context

    /**
     * Backs keep-alive, skip-passphrase, clipboard timeout, UI mode, the crash-report and
     * statistics switches and the screenshot switch.
     */
    @Inject
    internal lateinit var settingPreferences: SettingsPreferences

    /**
     * Its isOfflineCacheEnabled decides whether the advanced-features and storage rows are shown
     * at all.
     */
    @Inject
    internal lateinit var organizationPreferences: OrganizationPreferences

    /**
     * Its isPersonalPassphraseNeeded is one of the conditions for enabling the personal
     * swift-login row.
     */
    @Inject
    internal lateinit var personalPreferences: PersonalPreferences

    /**
     * Gives the server build number checked before smart login, swift-login support and
     * per-platform row visibility.
     */
    @Inject
    internal lateinit var productVersionCompat: ProductVersionCompat

    /**
     * Reads the stored secondary auth mode (argument false for the primary login, true for
     * personal) and enables modes or deletes their keys.
     */
    @Inject
    internal lateinit var swiftLoginCompat: SwiftLoginCompat

    @Inject
    internal lateinit var settingsHelper: SettingsHelper

    /**
     * Assigned in onCreateView; every view access here happens after that, from onResume or later
     * callbacks.
     */
    private lateinit var binding: FragmentSettingsBinding
    /**
     * Scoped to this fragment through viewModels(), so the pending requests and in-flight flags
     * survive configuration changes.
     */
    internal val settingsViewModel: LoginViewModel by viewModels()

    /** The about sheet, made once. */
    val lazyValue = lazy { AboutBottomSheetDialogFragment() }

    /** The stored settings, under the name the rows' listener reads. */
    val settingsPreferences: SettingsPreferences get() = settingPreferences
    /** The logout's progress dialog. */
    internal val deferredHelper by lazy { AlertDialogHelper.createProgressDialog(requireContext(), getString(R.string.common_logout_progress_message)) }

    /** The rows' states again, under the name the older result handler calls. */
    internal fun syncRefreshOptions() = refreshOptionStates()

    /**
     * Set from the arguments only on first creation, so a recreated fragment does not open smart
     * login again; onResume consumes it.
     */
    private var openSmartLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The value is read and discarded
        passphrasePreferences.passphrase

        // Open smart login right away when the arguments ask for it
        if (savedInstanceState == null) {
            // Missing arguments or a missing key both leave the flag false.
            arguments?.let {
                openSmartLogin = it.getBoolean("argument_open_smart_login", false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Handles three groups of results: swift-login requests recognised by ResultCodes, four
     * personal codes that log an analytics event and then update the personal summary, and 7005,
     * which retries enabling the pending personal mode. Any other code goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On RESULT_OK the view model is notified and the primary row shows the mode mapped from
        // the code, e.g. 7008 gives CONFIRM_CREDENTIALS; codes not listed give NOTHING.
        if (ResultCodes.isSwiftLoginRequest(requestCode)) {
            if (resultCode == Activity.RESULT_OK) {
                settingsViewModel.onSwiftLoginEnabled()
                val swiftLogin = when (requestCode) {
                    70071, 70101 -> SwiftLogin.BIOMETRICS
                    7007, 7010 -> SwiftLogin.FINGER_PRINT
                    7008, 7011 -> SwiftLogin.CONFIRM_CREDENTIALS
                    7009, 7012 -> SwiftLogin.PIN
                    else -> SwiftLogin.NOTHING
                }
                updateSwiftLoginPrimaryText(swiftLogin)
            }
            // On any other result the row goes back to the primary mode swiftLoginCompat reports
            // as stored, not the one just picked.
            if (resultCode != Activity.RESULT_OK) updateSwiftLoginPrimaryText(swiftLoginCompat.secondaryAuthMode(false).toSwiftLogin())
            // Clearing the value and releasing the flag lets the logoutRequest observer accept the
            // next choice; with the flag left true, its getAndSet would skip every later value.
            settingsViewModel.logoutRequest.clearLiveDataValue()
            settingsViewModel.logoutInFlight.set(false)
            return
        }
        // The four personal codes only log an event here and then fall through to the summary
        // update after the when; 7005 and all other codes return inside it.
        when (requestCode) {
            70101 -> AnalyticsTracker.addEvent(
                SwiftLogin_Personal.BIOMETRICS.name, SwiftLogin_Personal::class.java.simpleName, HashMap()
            )
            7010 -> AnalyticsTracker.addEvent(
                SwiftLogin_Personal.FINGERPRINT.name, SwiftLogin_Personal::class.java.simpleName, HashMap()
            )
            7011 -> AnalyticsTracker.addEvent(
                SwiftLogin_Personal.CONFIRM_CREDENTIAL.name, SwiftLogin_Personal::class.java.simpleName, HashMap()
            )
            7012 -> AnalyticsTracker.addEvent(
                SwiftLogin_Personal.PIN.name, SwiftLogin_Personal::class.java.simpleName, HashMap()
            )
            7005 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // With no pending personal choice this returns at once, leaving the pending
                    // value and flag untouched.
                    val swiftLogin = settingsViewModel.passphraseRequest.value ?: return
                    // Retries enabling the pending personal mode; on success the pending value and
                    // flag stay set.
                    enableSwiftLogin(swiftLogin.toSecondaryAuthMode(), true)
                    return
                }
                // Cancelled: drop the pending personal choice and release the flag so a new
                // selection is handled.
                settingsViewModel.passphraseRequest.clearLiveDataValue()
                settingsViewModel.passphraseRequestInFlight.set(false)
                return
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
        // Only 70101, 7010, 7011 and 7012 reach this point, so e.g. 7011 with RESULT_OK shows
        // CONFIRM_CREDENTIALS in the personal summary. Whatever the result, the pending personal
        // choice and its flag are cleared.
        if (resultCode == Activity.RESULT_OK) {
            val swiftLogin = when (requestCode) {
                70071, 70101 -> SwiftLogin.BIOMETRICS
                7007, 7010 -> SwiftLogin.FINGER_PRINT
                7008, 7011 -> SwiftLogin.CONFIRM_CREDENTIALS
                7009, 7012 -> SwiftLogin.PIN
                else -> SwiftLogin.NOTHING
            }
            updateSwiftLoginSummary(swiftLogin)
        }
        settingsViewModel.passphraseRequest.clearLiveDataValue()
        settingsViewModel.passphraseRequestInFlight.set(false)
    }

    /**
     * Rebuilds the screen state every time the fragment resumes, so the listeners and observers
     * below are attached again on each return.
     */
    override fun onResume() {
        super.onResume()
        // Refresh top status fields
        binding.userFullName = loginPreferences.userFullName
        binding.serverUrl = serverPreferences.serverUrl
        // executePendingBindings is posted to the root's message queue, so the two header values
        // are applied on a later pass of the UI thread rather than inside onResume.
        binding.root.post {
            binding.executePendingBindings()
        }

        // Initialize Values
        updateKeepAliveText(settingPreferences.keepAliveTime)
        // Each row's text comes from the stored value, so choices made elsewhere show up when the
        // user returns.
        updateSkipPassphraseText(settingPreferences.skipPassphraseTime)
        updateClipboardTimeoutText(settingPreferences.clearClipboardSelectedPosition)
        // Argument false reads the primary login mode; the summary below passes true for the
        // personal one.
        updateSwiftLoginPrimaryText(
            swiftLoginCompat.secondaryAuthMode(false).toSwiftLogin()
        )
        updateSwiftLoginSummary(
            swiftLoginCompat.secondaryAuthMode(true).toSwiftLogin()
        )
        updateUiModeText(uiModePosition)
        // Shows versionName from PackageManager, read for this app's own package.
        binding.appVersion.text = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName

        // Bind Listeners
        binding.keepAlive.root.setOnClickListener {
            // entries lists values in declaration order, so the stored ordinal is also the list
            // position, and onItemSelected maps the chosen position back with entries[position].
            showListDialog(
                binding.keepAlive.subtitle1.text.toString(),
                ArrayList(KeepAlivePeriod.entries.map { getString(it.getDisplayName()) }),
                settingPreferences.keepAliveTime.ordinal,
                "spinner_keep_alive",
                null
            )
        }

        // true sends launchSmartLogin to settingsHelper.launchLogin once its checks pass.
        binding.smartLoginAction.setOnClickListener {
            launchSmartLogin(true)
        }

        binding.swiftLoginPrimary.setOnClickListener {
            // A tap on the primary row is routed through performClick, so it runs the same checks
            // as the smart-login action.
            binding.smartLoginAction.performClick()
        }

        val crashReportSwitch = binding.crashReport.switchButton
        crashReportSwitch.isChecked = settingPreferences.isSendCrashReport
        // The click listener runs after the switch has toggled, so isChecked is already the new
        // state; the consent is then recomputed from both switches.
        crashReportSwitch.setOnClickListener {
            settingPreferences.isSendCrashReport = crashReportSwitch.isChecked
            updateTrackingConsent()
        }

        val shareStatisticsSwitch = binding.shareStatistics.switchButton
        shareStatisticsSwitch.isChecked = settingPreferences.isShareStatistics
        shareStatisticsSwitch.setOnClickListener {
            settingPreferences.isShareStatistics = shareStatisticsSwitch.isChecked
            updateTrackingConsent()
        }

        binding.skipPassphrase.root.setOnClickListener {
            showListDialog(
                binding.skipPassphrase.subtitle1.text.toString(),
                ArrayList(SkipPassphrasePeriod.entries.map { getString(it.getDisplayName()) }),
                settingPreferences.skipPassphraseTime.ordinal,
                "spinner_skip_passphrase",
                null
            )
        }

        // This switch does not store anything; it only opens the advanced settings screen.
        binding.advanceSettings.switchButton.setOnClickListener {
            openPassphraseSettings(SettingsActivity.FRAGMENT_SETTINGS_ADVANCE)
        }

        // The clipboard timeout is stored as a raw list position, not as an enum value.
        binding.clearClipboard.root.setOnClickListener {
            showListDialog(
                binding.clearClipboard.subtitle1.text.toString(),
                ArrayList(ClipboardTimeout.entries.map { getString(it.getDisplayName()) }),
                settingPreferences.clearClipboardSelectedPosition,
                "spinner_clear_clipboard",
                null
            )
        }

        // updateKeepAliveText disables this row whenever keep-alive is NEVER.
        binding.syncInterval.root.setOnClickListener {
            openPassphraseSettings(SettingsActivity.FRAGMENT_SETTINGS_SYNC_INTERVAL)
        }

        // uiModePosition is -1 when no mode has been stored, and that value is passed as the
        // selected position.
        binding.uiMode.root.setOnClickListener {
            showListDialog(
                binding.uiMode.subtitle1.text.toString(),
                ArrayList(UIMode.allUiModes().map { getString(it.getDisplayTitle()) }),
                uiModePosition,
                "spinner_ui_mode",
                null
            )
        }

        binding.swiftLoginSecondary.root.setOnClickListener {
            // The list holds only the methods fetchSupportedBiometrics returns; indexOf gives -1
            // when the stored primary mode is not among them.
            val swiftLogins = fetchSupportedBiometrics()
            showListDialog(
                binding.swiftLoginSecondary.subtitle1.text.toString(),
                ArrayList(swiftLogins.map { getString(it.getDisplayName()) }),
                swiftLogins.indexOf(swiftLoginCompat.secondaryAuthMode(false).toSwiftLogin()),
                "spinner_swift_login",
                null
            )
        }

        // Same list as the primary row, but the selection is routed through
        // "spinner_swift_login_personal" to passphraseRequest.
        binding.skipPassphraseSecondary.root.setOnClickListener {
            val swiftLogins = fetchSupportedBiometrics()
            showListDialog(
                binding.skipPassphraseSecondary.subtitle1.text.toString(),
                ArrayList(swiftLogins.map { getString(it.getDisplayName()) }),
                swiftLogins.indexOf(swiftLoginCompat.secondaryAuthMode(true).toSwiftLogin()),
                "spinner_swift_login_personal",
                null
            )
        }

        binding.termsConditions.root.setOnClickListener {
            openPassphraseSettings(SettingsActivity.FRAGMENT_SETTINGS_TERMS_CONDITIONS)
        }

        binding.thirdPartyLibrary.root.setOnClickListener {
            openPassphraseSettings(SettingsActivity.FRAGMENT_SETTINGS_THIRD_PARTY_LIBRARY)
        }

        binding.googlePlayService.root.apply {
            // The Google Play services row is shown only when GoogleApiAvailability reports
            // SUCCESS for this context.
            isVisible = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(requireContext()) == ConnectionResult.SUCCESS
            setOnClickListener {
                openPassphraseSettings(SettingsActivity.FRAGMENT_SETTINGS_GPS)
            }
        }

        binding.aboutProduct.root.setOnClickListener {
            // A new SettingsClickListener with action code 0 is created on each tap; the privacy
            // row below uses code 14.
            SettingsClickListener(this@SettingsFragment, 0).onClick(it)
        }

        binding.advanceFeatures.root.setOnClickListener {
            openPassphraseSettings(SettingsActivity.FRAGMENT_SETTINGS_FUTURE_FEATURES)
        }

        binding.storageDrawSwitch.root.setOnClickListener {
            openPassphraseSettings(SettingsActivity.FRAGMENT_SETTINGS_STORAGE)
        }

        binding.autoSync.root.setOnClickListener {
            openPassphraseSettings(SettingsActivity.FRAGMENT_SETTINGS_AUTO_SYNC)
        }

        binding.privacySupport.root.setOnClickListener {
            SettingsClickListener(this@SettingsFragment, 14).onClick(it)
        }

        // QR login runs the same build, admin and offline checks, then opens the "qr_scanner"
        // screen.
        binding.qrLogin.root.setOnClickListener {
            launchSmartLogin(false)
        }

        // The rows of SettingsClickListener (logout, licences, screenshots, passphrase,
        // feedback, rating, caches).
        binding.logout.root.setOnClickListener(SettingsClickListener(this, 1))
        binding.licences.root.setOnClickListener(SettingsClickListener(this, 3))
        // The screenshot switch starts from the stored setting; its listener is
        // SettingsClickListener action 5.
        binding.screenshot.switchButton.isChecked = settingPreferences.isScreenshotsAllowed
        binding.screenshot.switchButton.setOnClickListener(SettingsClickListener(this, 5))
        binding.revalidatePassphrase.root.setOnClickListener(SettingsClickListener(this, 11))
        binding.feedback.root.setOnClickListener(SettingsClickListener(this, 12))
        binding.rateApp.root.setOnClickListener(SettingsClickListener(this, 13))
        binding.clearCache.root.setOnClickListener(SettingsClickListener(this, 15))
        binding.clearPersonalCache.root.setOnClickListener(SettingsClickListener(this, 16))
        binding.resetPassphrase.root.setOnClickListener(SettingsClickListener(this, 17))

        // Row states are computed before the observers are attached, so they are correct even if
        // no live data emits.
        refreshOptionStates()

        // ── ViewModel observers ─────────────────────────────────────────────
        // onResume runs on every return: the last resume's observers go first, so each runs once.
        listOf(settingsViewModel.passphraseRequest, settingsViewModel.logoutRequest, settingsViewModel.offlineModeDelegate.offlineModeLiveData,
            settingsViewModel.combinedResult).forEach { it.removeObservers(viewLifecycleOwner) }
        // getAndSet(true) returns the previous flag, so only the first non-null value while no
        // personal enable is running calls enableSwiftLogin. A re-delivered value, such as
        // LiveData replaying its last value to an observer attached on a later resume, is ignored
        // until the flag is released.
        settingsViewModel.passphraseRequest.observe(viewLifecycleOwner) { swiftLogin ->
            if (swiftLogin != null && !settingsViewModel.passphraseRequestInFlight.getAndSet(true)) {
                enableSwiftLogin(swiftLogin.toSecondaryAuthMode(), true)
            }
        }

        // Same guard for the primary login: logoutRequest with logoutInFlight, and isPersonal
        // false.
        settingsViewModel.logoutRequest.observe(viewLifecycleOwner) { swiftLogin ->
            if (swiftLogin != null && !settingsViewModel.logoutInFlight.getAndSet(true)) {
                enableSwiftLogin(swiftLogin.toSecondaryAuthMode(), false)
            }
        }

        // A change in offline mode re-runs the enable and visibility rules.
        settingsViewModel.offlineModeDelegate.offlineModeLiveData.observe(viewLifecycleOwner) {
            refreshOptionStates()
        }
        settingsViewModel.combinedResult.observe(viewLifecycleOwner) {
            refreshOptionStates()
        }
        // The logout's progress, its failure, and on success the sign-in screen.
        val logoutResult = LoginResultHandler(1, this, settingsViewModel)
        settingsViewModel.combinedResult.observe(viewLifecycleOwner) { logoutResult(it) }

        // The flag is reset before launching, so a later resume does not open the QR screen again.
        if (openSmartLogin) {
            openSmartLogin = false
            launchSmartLogin(false)
        }
    }

    // ── View helpers ────────────────────────────────────────────────────────

    /** The stored mode (a UIMode ordinal, -1 unset) as its row in allUiModes(). */
    private val uiModePosition get() = settingPreferences.uiMode.let { if (it < 0) -1 else UIMode.allUiModes().indexOf(UIMode.entries[it]) }

    /**
     * Positions at or above entries.size - 1 are pulled down to entries.size - 2. The UI-mode when
     * below lists exactly four modes, so positions 3 or more become 2, which is then looked up in
     * allUiModes(); -1 shows SYSTEM.
     */
    private fun updateUiModeText(position: Int) {
        // Clamp the saved position into the selectable range
        val safeIndex = if (position >= UIMode.entries.size - 1) UIMode.entries.size - 2 else position
        val mode = if (safeIndex != -1) {
            UIMode.allUiModes()[safeIndex]
        } else {
            UIMode.SYSTEM
        }
        binding.uiModeText = getString(mode.getDisplayTitle())
    }

    /**
     * Servers with build number below 6500 get an alert instead. Otherwise the admin switch is
     * checked before offline mode, each refusing with a toast, and only then does isSmartLogin
     * choose between settingsHelper's login and the QR scanner screen.
     */
    internal fun launchSmartLogin(isSmartLogin: Boolean) {
        if (productVersionCompat.buildNumber >= 6500) {
            when {
                !settingsViewModel.smartLoginEnabled -> {
                    requireContext().showToastResource(R.string.settings_fragment_smart_login_disabled_by_admin_alert_text)
                }
                settingsViewModel.smartLoginEnabled && settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode -> {
                    requireContext().showToastResource(R.string.not_supported_in_offline_mode_message)
                }
                else -> {
                    if (isSmartLogin) {
                        settingsHelper.launchLogin()
                    } else {
                        openPassphraseSettings("qr_scanner")
                    }
                }
            }
        } else {
            AlertDialogHelper.showAlertDialog(
                requireContext(),
                getString(R.string.settings_fragment_smart_login_update_server_alert_text)
            )
        }
    }

    /**
     * Returns early while a SpinnerBottomSheetFragment is already showing, so a double tap does
     * not stack two sheets. primaryRequestCode is the key onItemSelected switches on, and every
     * caller here passes a null tag.
     */
    internal fun showListDialog(
        title: String, entries: List<String>, position: Int, primaryRequestCode: String, tag: String?
    ) {
        if (childFragmentManager.isDialogFragmentShowing(SpinnerBottomSheetFragment::class)) return
        childFragmentManager.showSpinnerBottomSheet(title, entries, position, primaryRequestCode, tag)
    }

    /**
     * Maps the two switches onto one consent value: e.g. crash reports on and statistics off gives
     * ONLY_CRASH_TRACKING_WITHOUT_PII, and both on gives USAGE_AND_CRASH_TRACKING_WITHOUT_PII.
     */
    private fun updateTrackingConsent() {
        val trackingState = when {
            settingPreferences.isSendCrashReport && settingPreferences.isShareStatistics ->
                TrackingConsent.USAGE_AND_CRASH_TRACKING_WITHOUT_PII
            settingPreferences.isSendCrashReport -> TrackingConsent.ONLY_CRASH_TRACKING_WITHOUT_PII
            settingPreferences.isShareStatistics -> TrackingConsent.ONLY_USAGE_TRACKING_WITHOUT_PII
            else -> TrackingConsent.NO_TRACKING
        }
        setTrackingState(trackingState)
    }

    /**
     * position indexes the same list that was built when the sheet opened. Request codes not
     * listed here are ignored.
     */
    override fun onItemSelected(position: Int, spinnerText: String, requestCode: String) {
        when (requestCode) {
            "spinner_swift_login_personal" -> {
                // fetchSupportedBiometrics is called again, so the position matches only if it
                // returns the same order as when the sheet was opened.
                val swiftLogin = fetchSupportedBiometrics()[position]
                // Setting the value wakes the passphraseRequest observer, which enables the mode
                // unless a personal enable is already running.
                settingsViewModel.passphraseRequest.value = swiftLogin
                updateSwiftLoginSummary(swiftLogin)
            }
            "spinner_keep_alive" -> {
                val keepAlivePeriod = KeepAlivePeriod.entries[position]
                settingPreferences.keepAliveTime = keepAlivePeriod
                updateKeepAliveText(keepAlivePeriod)
            }
            "spinner_skip_passphrase" -> {
                val skipPeriod = SkipPassphrasePeriod.entries[position]
                settingPreferences.skipPassphraseTime = skipPeriod
                updateSkipPassphraseText(skipPeriod)
            }
            "spinner_clear_clipboard" -> {
                // Stored as the position itself; updateClipboardTimeoutText indexes
                // ClipboardTimeout.entries with it.
                settingPreferences.clearClipboardSelectedPosition = position
                updateClipboardTimeoutText(position)
            }
            "spinner_ui_mode" -> {
                val uiMode = UIMode.allUiModes()[position]
                // The stored value is the UIMode ordinal, while position counts rows in
                // allUiModes(); uiModePosition converts the ordinal back.
                settingPreferences.uiMode = uiMode.ordinal
                updateUiModeText(position)
                val nightMode = when (uiMode) {
                    UIMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                    UIMode.NIGHT -> AppCompatDelegate.MODE_NIGHT_YES
                    UIMode.BATTERY -> AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                    UIMode.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
                // setDefaultNightMode applies to the whole app, and AppCompat recreates started
                // activities when the mode changes.
                AppCompatDelegate.setDefaultNightMode(nightMode)
            }
            "spinner_swift_login" -> {
                val swiftLogin = fetchSupportedBiometrics()[position]
                // The primary login goes through logoutRequest, whose observer calls
                // enableSwiftLogin with isPersonal false.
                settingsViewModel.logoutRequest.value = swiftLogin
                updateSwiftLoginPrimaryText(swiftLogin)
            }
        }
    }

    /**
     * Acts only when enableSecondaryAuth returns false. It then deletes the stored key for that
     * scope, shows NOTHING, clears the pending value and releases the flag, and logs a DISABLED
     * event. Nothing in this method clears them on success.
     */
    private fun enableSwiftLogin(authMode: SecondaryAuthMode, isPersonal: Boolean) {
        if (!swiftLoginCompat.enableSecondaryAuth(authMode, isPersonal)) {
            // The key name depends on the scope: personal or primary.
            swiftLoginCompat.deleteKey(if (isPersonal) "pam_personal_swift_key" else "pam_swift_key")
            if (isPersonal) {
                updateSwiftLoginSummary(SwiftLogin.NOTHING)
                settingsViewModel.passphraseRequest.clearLiveDataValue()
                settingsViewModel.passphraseRequestInFlight.set(false)
                AnalyticsTracker.addEvent(
                    SwiftLogin_Personal.DISABLED.name, SwiftLogin_Personal::class.java.simpleName, HashMap()
                )
                return
            }
            // Only a failed primary enable also resets the stored login password; the personal
            // branch returns before this.
            loginPreferences.resetUserLoginPassword()
            updateSwiftLoginPrimaryText(SwiftLogin.NOTHING)
            settingsViewModel.logoutRequest.clearLiveDataValue()
            settingsViewModel.logoutInFlight.set(false)
            AnalyticsTracker.addEvent(
                com.calvodex.pam360.core.zennonix.SwiftLogin.DISABLED.name,
                com.calvodex.pam360.core.zennonix.SwiftLogin::class.java.simpleName,
                HashMap()
            )
        }
    }

    /**
     * Starts SettingsActivity with the target screen under "passphrase_intent_key";
     * requireActivity throws if the fragment is not attached.
     */
    internal fun openPassphraseSettings(intentValue: String) {
        val context = requireActivity()
        val intent = Intent(context, SettingsActivity::class.java)
        intent.putExtra("passphrase_intent_key", intentValue)
        context.startActivity(intent)
    }

    private fun updateClipboardTimeoutText(position: Int) {
        // The stored position must lie inside ClipboardTimeout.entries, since it is used directly
        // as the index.
        val timeout = ClipboardTimeout.entries[position]
        binding.clipboardTimeoutText = getString(timeout.getDisplayName())
    }

    private fun updateKeepAliveText(period: KeepAlivePeriod) {
        binding.keepAliveText = getString(period.getDisplayName())
        // Keep-alive NEVER disables the sync-interval row and its subtitles and dims it to half
        // opacity; any other period restores full opacity.
        val isEnabled = period != KeepAlivePeriod.NEVER
        val alpha = if (isEnabled) 1f else .5f
        binding.syncInterval.apply {
            root.isEnabled = isEnabled
            root.alpha = alpha
            subtitle2.isEnabled = isEnabled
            subtitle1.isEnabled = isEnabled
        }
    }

    private fun updateSkipPassphraseText(period: SkipPassphrasePeriod) {
        binding.skipPassphraseText = getString(period.getDisplayName())
    }

    private fun updateSwiftLoginSummary(swiftLogin: SwiftLogin) {
        // When the server does not support swift login, the fixed admin-disabled text is shown
        // whatever mode is passed in.
        binding.swiftLoginSummary = if (productVersionCompat.isSwiftLoginSupported) {
            getString(swiftLogin.getDisplayName())
        } else {
            getString(R.string.swift_login_disabled_by_admin)
        }
    }

    private fun updateSwiftLoginPrimaryText(swiftLogin: SwiftLogin) {
        // Same rule as the personal summary, applied to the primary row.
        binding.swiftLoginPrimaryText = if (productVersionCompat.isSwiftLoginSupported) {
            getString(swiftLogin.getDisplayName())
        } else {
            getString(R.string.swift_login_disabled_by_admin)
        }
    }

    /**
     * Offline mode disables auto sync, advanced features and storage. Swift-login rows also need
     * server support, the smart-login rows need the admin setting, and the personal row also needs
     * a personal passphrase to be required.
     */
    private fun refreshOptionStates() {
        binding.autoSync.root.isEnabled = !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode
        binding.autoSync.subtitle1.isEnabled = !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode
        binding.advanceFeatures.root.isEnabled = !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode
        binding.advanceFeatures.subtitle1.isEnabled = !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode
        binding.storageDrawSwitch.root.isEnabled = !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode
        binding.storageDrawSwitch.subtitle1.isEnabled = !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode

        binding.swiftLoginSecondary.apply {
            val isEnabled = productVersionCompat.isSwiftLoginSupported && !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode
            root.isEnabled = isEnabled
            subtitle1.isEnabled = isEnabled
            subtitle2.isEnabled = isEnabled
        }

        binding.smartLoginPrimary.apply {
            val isEnabled = settingsViewModel.smartLoginEnabled && !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode
            root.isEnabled = isEnabled
            subtitle1.isEnabled = isEnabled
            subtitle2.isEnabled = isEnabled
        }
        // Uses the same rule as the smart-login row, since tapping it performs a click on
        // smartLoginAction.
        binding.swiftLoginPrimary.isEnabled = settingsViewModel.smartLoginEnabled && !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode

        binding.skipPassphraseSecondary.apply {
            val isEnabled = productVersionCompat.isSwiftLoginSupported && !settingsViewModel.offlineModeDelegate.settingsPreferences.offlineMode &&
                personalPreferences.isPersonalPassphraseNeeded
            root.isEnabled = isEnabled
            subtitle1.isEnabled = isEnabled
            subtitle2.isEnabled = isEnabled
            // Visibility is set apart from the enable state, so the row can be enabled and still
            // hidden on some platforms.
            root.isVisible = productVersionCompat.isVisibleForPlatform
        }

        // The advanced-features and storage rows are shown only when the organization enables
        // offline cache; storage also needs platform visibility.
        binding.advanceFeatures.root.isVisible = organizationPreferences.isOfflineCacheEnabled
        binding.storageDrawSwitch.root.isVisible =
            organizationPreferences.isOfflineCacheEnabled && productVersionCompat.isVisibleForPlatform
    }
}
