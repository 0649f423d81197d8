/*
 * Turns clicks on settings rows into actions, choosing the action by a clickId fixed when the
 * listener is made. Each row gets its own instance bound to the owning SettingsFragment, and
 * onClick works only through that fragment's preferences, helpers and dialog methods. Choice
 * settings all go through fragment.showListDialog with a title, display strings, the current
 * selection index, a tag naming the setting and an optional info text. Destructive actions only
 * open confirmation dialogs whose DialogClickListener carries an id, while the other branches
 * start activities or flip a stored flag at once.
 */
package app.login.bindings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.materialswitch.MaterialSwitch
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.Screenshot
import com.calvodex.pam360.util.ClipboardTimeout
import com.calvodex.pam360.util.KeepAlivePeriod
import com.calvodex.pam360.util.SkipPassphrasePeriod
import com.calvodex.pam360.util.SwiftLogin
import com.calvodex.pam360.util.UIMode
import com.calvodex.pam360.ui.login.LoginActivity
import app.util2.allUiModes
import app.util2.getDisplayTitle
import app.util2.getDisplayName
import app.util2.fetchSupportedBiometrics
import app.util2.toSwiftLogin
import app.analytics.AnalyticsTracker
import appticsfeedback.AppRatingHelper
import app.dialog.AlertDialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Any clickId not matched in onClick, such as 17 or -1, falls through to the passphrase reset
 * screen.
 */
class SettingsClickListener(
    val fragment: SettingsFragment,
    val clickId: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (clickId) {
            0 -> {
                // The same sheet instance held by lazyValue is reused, and the isAdded check keeps
                // a second tap from adding that instance to the fragment manager again while it is
                // showing.
                if (!fragment.lazyValue.value.isAdded) {
                    fragment.lazyValue.value.show(
                        fragment.parentFragmentManager,
                        "about_bottom_sheet_tag"
                    )
                }
            }

            1 -> {
                // The logout, clear-cache and clear-personal-cache dialogs each hand
                // DialogClickListener a different id (1, 0 and 2), which is how one listener class
                // tells the three confirmations apart.
                AlertDialogHelper.showLogoutDialog(fragment.requireContext(), DialogClickListener(1, fragment))
            }

            2 -> {
                fragment.launchSmartLogin(true)
            }

            3 -> {
                fragment.startActivity(
                    Intent(
                        fragment.requireContext(),
                        OssLicensesMenuActivity::class.java
                    )
                )
            }

            4 -> {
                val spinnerTitle =
                    fragment.getString(R.string.settings_fragment_themes_ui_mode_title)
                val uiModeStringList = UIMode.allUiModes().map {
                    fragment.getString(it.getDisplayTitle())
                }
                // The stored mode is capped at the entry count minus two before use as the
                // selected index: with four UIMode entries, a stored 3 is shown as 2, and 0 to 2
                // are unchanged.
                val selected =
                    fragment.settingsPreferences.uiMode.coerceAtMost(UIMode.entries.size - 2)
                fragment.showListDialog(
                    spinnerTitle,
                    uiModeStringList,
                    selected,
                    "spinner_ui_mode",
                    null
                )
            }

            5 -> {
                // The new value is the inverse of the stored flag rather than the switch's own
                // state, and it is written to both the switch and the preference, so the two stay
                // in step.
                val isScreenshotAllowed = fragment.settingsPreferences.isScreenshotsAllowed.not()
                (v as MaterialSwitch).isChecked = isScreenshotAllowed
                fragment.settingsPreferences.isScreenshotsAllowed = isScreenshotAllowed

                // The analytics event name follows the switch's new checked state, with the
                // Screenshot class name as category and an empty map of properties.
                when (v.isChecked) {
                    true -> AnalyticsTracker.trackEvent(
                        Screenshot.ENABLED.name,
                        Screenshot::class.java.simpleName,
                        HashMap()
                    )
                    false -> AnalyticsTracker.trackEvent(
                        Screenshot.DISABLED.name,
                        Screenshot::class.java.simpleName,
                        HashMap()
                    )
                }

                // A disabled view receives no clicks, so for 300 ms rapid taps cannot flip the
                // preference back and forth; the posted runnable enables it again.
                v.isEnabled = false
                v.postDelayed({ v.isEnabled = true }, 300L)
            }

            6 -> {
                val spinnerTitle =
                    fragment.getString(R.string.settings_fragment_security_keep_alive_title)
                val keepAliveToStringList = KeepAlivePeriod.entries.map {
                    fragment.getString(it.getDisplayName())
                }
                // This preference holds an enum, so its ordinal is the index into
                // KeepAlivePeriod.entries, which the display list follows in the same order.
                val selected = fragment.settingsPreferences.keepAliveTime

                fragment.showListDialog(
                    spinnerTitle,
                    keepAliveToStringList,
                    selected.ordinal,
                    "spinner_keep_alive",
                    fragment.getString(R.string.settings_fragment_keep_alive_info)
                )
            }

            7 -> {
                val spinnerTitle =
                    fragment.getString(R.string.settings_fragment_security_skip_passphrase_title)
                val skipPassphraseToStringList = SkipPassphrasePeriod.entries.map {
                    fragment.getString(it.getDisplayName())
                }
                val selected = fragment.settingsPreferences.skipPassphraseTime

                fragment.showListDialog(
                    spinnerTitle,
                    skipPassphraseToStringList,
                    selected.ordinal,
                    "spinner_skip_passphrase",
                    fragment.getString(R.string.settings_fragment_skip_passphrase_info)
                )
            }

            8 -> {
                val spinnerTitle =
                    fragment.getString(R.string.settings_fragment_security_swift_login_title)
                // The list is built from fetchSupportedBiometrics, and that call is made again for
                // the index, so both calls must return the same order for the selection to line
                // up.
                val anyHardwareSwiftLoginToStringList = fetchSupportedBiometrics().map {
                    fragment.getString(it.getDisplayName())
                }
                // The selection is the stored swift login's position in the supported list.
                val selected = fragment.swiftLoginCompat.secondaryAuthMode(false).toSwiftLogin()

                // indexOf gives -1 when the stored mode is not among the supported biometrics, and
                // -1 is then passed as the selection.
                fragment.showListDialog(
                    spinnerTitle,
                    anyHardwareSwiftLoginToStringList,
                    fetchSupportedBiometrics().indexOf(selected),
                    "spinner_swift_login",
                    fragment.getString(R.string.settings_fragment_swift_login_info)
                )
            }

            9 -> {
                val spinnerTitle =
                    fragment.getString(R.string.settings_fragment_security_clipboard_title)
                val clearClipboardToStringList = ClipboardTimeout.entries.map {
                    fragment.getString(it.getDisplayName())
                }
                // Unlike the other choices, this one is stored as a plain position, passed
                // straight through as the index into ClipboardTimeout.entries.
                val selected = fragment.settingsPreferences.clearClipboardSelectedPosition

                fragment.showListDialog(
                    spinnerTitle,
                    clearClipboardToStringList,
                    selected,
                    "spinner_clear_clipboard",
                    fragment.getString(R.string.settings_fragment_clear_clipboard_info)
                )
            }

            10 -> {
                val spinnerTitle =
                    fragment.getString(R.string.spinner_swift_login_personal_title)
                val anyHardwareSwiftLoginToStringList =
                    fetchSupportedBiometrics().map {
                        fragment.getString(it.getDisplayName())
                    }
                // Same list as the other swift login choice, but the stored mode is read with true
                // instead of false, and a separate tag and title keep the two dialogs distinct.
                val selected = fragment.swiftLoginCompat.secondaryAuthMode(true).toSwiftLogin()

                fragment.showListDialog(
                    spinnerTitle,
                    anyHardwareSwiftLoginToStringList,
                    fetchSupportedBiometrics().indexOf(selected),
                    "spinner_swift_login_personal",
                    fragment.getString(R.string.spinner_swift_login_personal_info)
                )
            }

            11 -> {
                // LoginActivity is started from settingsHelper.fragment, not from the settings
                // fragment itself, with a boolean extra set to true asking for passphrase
                // revalidation.
                val helperFragment = fragment.settingsHelper.fragment
                helperFragment.startActivity(
                    Intent(
                        helperFragment.requireContext(),
                        LoginActivity::class.java
                    ).putExtra(
                        "intent_passphrase_revalidate",
                        true
                    )
                )
            }

            12 -> {
                val email = fragment.loginPreferences.userMailId
                // The analytics user id is set on an IO coroutine only when a mail id is stored;
                // the feedback screen opens either way, without waiting for that coroutine.
                if (email.isNotEmpty()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        AnalyticsTracker.setUserId(email)
                    }
                }
                AppRatingHelper.sendFeedback(fragment.requireActivity(), "0")
            }

            13 -> {
                // Open the store listing, falling back to the web page when no store app is present
                val activity = fragment.requireActivity()
                // The package name fills both the market URI and the web fallback, so both point
                // at this app's own listing.
                val packageName = activity.packageName
                try {
                    activity.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            }

            14 -> {
                // Shares openPassphraseSettings with the else branch and differs only in the key
                // passed.
                fragment.openPassphraseSettings("privacy_policy")
            }

            15 -> {
                // Cache is not cleared here: the dialog shows a title and message, and only its
                // positive button reaches DialogClickListener with id 0.
                AlertDialogHelper.showAlertDialog(
                    context = fragment.requireContext(),
                    message = fragment.getString(R.string.settings_fragment_clear_cache_dialog_message),
                    title = fragment.getString(R.string.settings_fragment_clear_cache_dialog_title),
                    onPositiveButtonClicked = DialogClickListener(0, fragment)
                )
            }

            16 -> {
                // Same confirm-first flow as the clear-cache row, but for the personal cache, with
                // id 2 on the positive button.
                AlertDialogHelper.showAlertDialog(
                    context = fragment.requireContext(),
                    message = fragment.getString(R.string.settings_fragment_clear_personal_cache_dialog_message),
                    title = fragment.getString(R.string.settings_fragment_clear_personal_cache_dialog_title),
                    onPositiveButtonClicked = DialogClickListener(
                        2,
                        fragment
                    )
                )
            }

            else -> fragment.openPassphraseSettings("passphrase_reset")
        }
    }

}
