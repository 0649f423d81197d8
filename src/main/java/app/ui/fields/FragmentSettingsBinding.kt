/*
 * Holds the settings screen's views, each found by id once when the binding is built, and exposes
 * them as typed fields. Plain views are held directly. Each row is wrapped in a
 * SettingsRowBinding, which sets the row's title and shows its switch only when asked. The string
 * properties keep the value the screen last set and copy it into the matching text view at once,
 * so a view changed directly is not seen by the getters. inflate builds the binding from
 * fragment_settings through data binding.
 */
package app.ui.fields

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import databinding.PlainBinding

/**
 * The settings screen (layout fragment_settings): the user and server, the quick-unlock line with
 * smart login, and the rows. The layout's variables show as the rows' values.
 */
class FragmentSettingsBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val userFullNameText: TextView = root.findViewById(R.id.userFullNameText)
    @JvmField val serverUrlText: TextView = root.findViewById(R.id.serverUrlText)
    @JvmField val swiftLoginPrimary: LinearLayout = root.findViewById(R.id.swiftLoginPrimary)
    @JvmField val swiftLoginPrimaryTextView: TextView = root.findViewById(R.id.swiftLoginPrimaryTextView)
    @JvmField val smartLoginAction: Button = root.findViewById(R.id.smartLoginAction)
    @JvmField val appVersion: TextView = root.findViewById(R.id.appVersion)
    /**
     * The rows share one row layout. The title resource goes into the row's first line once here,
     * and false keeps the switch hidden, so such a row shows a title and a value line.
     */
    @JvmField val keepAlive = SettingsRowBinding(root.findViewById(R.id.keepAlive), R.string.settings_fragment_security_keep_alive_title, false)
    @JvmField val skipPassphrase = SettingsRowBinding(root.findViewById(R.id.skipPassphrase), R.string.settings_fragment_security_skip_passphrase_title, false)
    @JvmField val clearClipboard = SettingsRowBinding(root.findViewById(R.id.clearClipboard), R.string.settings_fragment_security_clipboard_title, false)
    @JvmField val syncInterval = SettingsRowBinding(root.findViewById(R.id.syncInterval), R.string.settings_fragment_sync_interval_title, false)
    @JvmField val uiMode = SettingsRowBinding(root.findViewById(R.id.uiMode), R.string.settings_fragment_themes_ui_mode_title, false)
    @JvmField val swiftLoginSecondary = SettingsRowBinding(root.findViewById(R.id.swiftLoginSecondary), R.string.settings_fragment_security_swift_login_title, false)
    /**
     * This row's value line is written by swiftLoginSummary, not by a property named after the
     * row.
     */
    @JvmField val skipPassphraseSecondary = SettingsRowBinding(root.findViewById(R.id.skipPassphraseSecondary), R.string.spinner_swift_login_personal_title, false)
    @JvmField val smartLoginPrimary = SettingsRowBinding(root.findViewById(R.id.smartLoginPrimary), R.string.settings_fragment_smart_login_title, false)
    @JvmField val qrLogin = SettingsRowBinding(root.findViewById(R.id.qrLogin), R.string.settings_activity_scan_qr_action, false)
    /**
     * Four rows, this one through advanceSettings, pass true and show their switch. The binding
     * sets no switch state, so whether a switch is checked is left to the layout and the screen.
     */
    @JvmField val screenshot = SettingsRowBinding(root.findViewById(R.id.screenshot), R.string.settings_fragment_screenshot_title, true)
    @JvmField val crashReport = SettingsRowBinding(root.findViewById(R.id.crashReport), R.string.settings_fragment_crash_report_title, true)
    @JvmField val shareStatistics = SettingsRowBinding(root.findViewById(R.id.shareStatistics), R.string.settings_fragment_share_statistics_title, true)
    @JvmField val advanceSettings = SettingsRowBinding(root.findViewById(R.id.advanceSettings), R.string.settings_fragment_advance_settings_title, true)
    @JvmField val autoSync = SettingsRowBinding(root.findViewById(R.id.autoSync), R.string.settings_fragment_auto_sync_title, false)
    @JvmField val advanceFeatures = SettingsRowBinding(root.findViewById(R.id.advanceFeatures), R.string.settings_fragment_advance_features_title, false)
    @JvmField val storageDrawSwitch = SettingsRowBinding(root.findViewById(R.id.storageDrawSwitch), R.string.settings_fragment_storage_title, false)
    @JvmField val clearCache = SettingsRowBinding(root.findViewById(R.id.clearCache), R.string.settings_fragment_clear_cache_dialog_title, false)
    @JvmField val clearPersonalCache = SettingsRowBinding(root.findViewById(R.id.clearPersonalCache), R.string.settings_fragment_clear_personal_cache_dialog_title, false)
    @JvmField val resetPassphrase = SettingsRowBinding(root.findViewById(R.id.resetPassphrase), R.string.settings_fragment_reset_passphrase_title, false)
    @JvmField val revalidatePassphrase = SettingsRowBinding(root.findViewById(R.id.revalidatePassphrase), R.string.settings_fragment_revalidate_passphrase_title, false)
    @JvmField val termsConditions = SettingsRowBinding(root.findViewById(R.id.termsConditions), R.string.settings_fragment_terms_title, false)
    @JvmField val privacySupport = SettingsRowBinding(root.findViewById(R.id.privacySupport), R.string.settings_fragment_privacy_title, false)
    @JvmField val thirdPartyLibrary = SettingsRowBinding(root.findViewById(R.id.thirdPartyLibrary), R.string.settings_fragment_third_party_title, false)
    @JvmField val licences = SettingsRowBinding(root.findViewById(R.id.licences), R.string.settings_fragment_licences_title, false)
    @JvmField val googlePlayService = SettingsRowBinding(root.findViewById(R.id.googlePlayService), R.string.settings_fragment_play_services_title, false)
    @JvmField val feedback = SettingsRowBinding(root.findViewById(R.id.feedback), R.string.settings_fragment_feedback_title, false)
    @JvmField val rateApp = SettingsRowBinding(root.findViewById(R.id.rateApp), R.string.settings_fragment_rate_title, false)
    @JvmField val aboutProduct = SettingsRowBinding(root.findViewById(R.id.aboutProduct), R.string.navigation_about, false)
    @JvmField val logout = SettingsRowBinding(root.findViewById(R.id.logout), R.string.logout_button_text, false)

    /**
     * Each property keeps its last value in its backing field and copies it into the view on every
     * set. The getter returns that field, not the view's text. Setting null empties the view's
     * text.
     */
    var userFullName: String? = null
        set(value) { field = value; userFullNameText.text = value }
    var serverUrl: String? = null
        set(value) { field = value; serverUrlText.text = value }
    var keepAliveText: String? = null
        set(value) { field = value; keepAlive.subtitle2.text = value }
    var skipPassphraseText: String? = null
        set(value) { field = value; skipPassphrase.subtitle2.text = value }
    var clipboardTimeoutText: String? = null
        set(value) { field = value; clearClipboard.subtitle2.text = value }
    var uiModeText: String? = null
        set(value) { field = value; uiMode.subtitle2.text = value }
    var swiftLoginSummary: String? = null
        set(value) { field = value; skipPassphraseSecondary.subtitle2.text = value }
    /**
     * One value feeds two views: the quick-unlock line at the top and the value line of the
     * swiftLoginSecondary row, so both show the same text after each set.
     */
    var swiftLoginPrimaryText: String? = null
        set(value) { field = value; swiftLoginPrimaryTextView.text = value; swiftLoginSecondary.subtitle2.text = value }

    companion object {
        /**
         * Inflates fragment_settings with data binding. parent supplies layout params even when
         * attachToParent is false, and the declared return type fixes the class that
         * DataBindingUtil's generic result is taken as.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSettingsBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_settings, parent, attachToParent)
    }
}
