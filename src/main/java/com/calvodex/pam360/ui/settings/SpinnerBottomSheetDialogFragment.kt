/*
 * Shows a bottom sheet that lists the choices for one settings option and marks the one currently
 * stored. The option comes from the SPINNER_TAG argument read in onCreate. onViewCreated then sets
 * up the RecyclerView with a SpinnerAdapter and, by tag, sets the title, may show an info text
 * through showInfo, fills the shared options list and passes it to the adapter with the selected
 * position. The two swift login tags share setupSwiftLogin, which builds its list from the login
 * types the current configuration enables.
 */
package com.calvodex.pam360.ui.settings

import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.util.ClipboardTimeout
import com.calvodex.pam360.util.KeepAlivePeriod
import com.calvodex.pam360.util.SkipPassphrasePeriod
import com.calvodex.pam360.util.SwiftLogin
import com.calvodex.pam360.util.UIMode
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import swiftlogin.SwiftLoginConfig
import swiftlogin.SwiftLoginType
import loginconfig.currentConfig
import app.spinner.SpinnerAdapter
import login.SwiftLoginCompat
import app.util2.toSwiftLogin
import databinding.SpinnerBottomSheetBinding

@AndroidEntryPoint
class SpinnerBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private lateinit var binding: SpinnerBottomSheetBinding
    private val settingsViewModel: SettingsViewModel by viewModels()

    @Inject
    lateinit var settingPreferences: SettingsPreferences
    /**
     * Reused by every branch, and each branch clears it before adding its choices, so the adapter
     * gets only the current option's items.
     */
    private val options: ArrayList<Any> = arrayListOf()
    var spinnerTag: String? = null
    lateinit var spinnerAdapter: SpinnerAdapter
    lateinit var mLayoutManager: LinearLayoutManager

    @Inject
    lateinit var swiftLoginCompat: SwiftLoginCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument (null) or any tag other than the companion values matches no branch
        // in onViewCreated, so the title stays unset and the adapter is given no items.
        spinnerTag = arguments?.getString(SPINNER_TAG)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        return SpinnerBottomSheetBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLayoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = mLayoutManager
        spinnerAdapter = SpinnerAdapter(this)
        binding.recyclerView.adapter = spinnerAdapter
        when (spinnerTag) {
            KEEP_ALIVE_SELECTED_POSITION -> {
                showInfo(R.string.settings_fragment_keep_alive_info)
                binding.titleText.text = getString(R.string.settings_fragment_security_keep_alive_title)
                options.clear()
                // The stored period's ordinal is passed as the selected position, so this list
                // lines up with it only while it follows the enum's declaration order.
                options.addAll(arrayOf(KeepAlivePeriod.NEVER, KeepAlivePeriod.ONE_HOUR, KeepAlivePeriod.TWO_HOUR, KeepAlivePeriod.FOUR_HOUR, KeepAlivePeriod.EIGHT_HOUR))
                spinnerAdapter.setItems(options, settingPreferences.keepAliveTime.ordinal)
            }

            CLEAR_CLIPBOARD_SELECTED_POSITION -> {
                showInfo(R.string.settings_fragment_clear_clipboard_info)
                binding.titleText.text = getString(R.string.settings_fragment_security_clipboard_title)
                options.clear()
                options.addAll(arrayOf(ClipboardTimeout.NEVER, ClipboardTimeout.SECS_30, ClipboardTimeout.SECS_60, ClipboardTimeout.SECS_90, ClipboardTimeout.SECS_120))
                // Here the stored value is already an index into this five-item list, so a stored
                // 0 selects NEVER.
                spinnerAdapter.setItems(options, settingPreferences.clearClipboardSelectedPosition)
            }

            UI_MODE_SELECTED_POSITION -> {
                binding.titleText.text = getString(R.string.settings_fragment_themes_ui_mode_title)
                val customUiModes = arrayListOf(UIMode.LIGHT, UIMode.NIGHT)
                // SDK_INT above 28 means API 29 or later, which gets SYSTEM as the third choice,
                // while older devices get BATTERY, so the list always has three entries.
                if (SDK_INT > 28) customUiModes.add(UIMode.SYSTEM)
                else customUiModes.add(UIMode.BATTERY)
                options.clear()
                options.addAll(customUiModes)
                // This branch never calls showInfo, so the info views keep the visibility the
                // layout gives them.
                spinnerAdapter.setItems(options, settingPreferences.uiMode)
            }

            SWIFT_LOGIN -> {
                setupSwiftLogin(false)
            }

            SWIFT_LOGIN_PERSONAL -> {
                setupSwiftLogin(true)
            }

            SKIP_PASSPHRASE_SELECTED_POSITION -> {
                showInfo(R.string.settings_fragment_skip_passphrase_info)
                binding.titleText.text = getString(R.string.settings_fragment_security_skip_passphrase_title)
                options.clear()
                // This list takes every enum value, so the stored ordinal always falls inside it.
                options.addAll(SkipPassphrasePeriod.values())
                spinnerAdapter.setItems(options, settingPreferences.skipPassphraseTime.ordinal)
            }
        }
    }

    /**
     * Only makes the info icon and text visible and sets the text; nothing in this class hides
     * them again.
     */
    private fun showInfo(@StringRes resId: Int) {
        binding.infoImage.visibility = VISIBLE
        binding.infoTextView.visibility = VISIBLE
        binding.infoTextView.setText(resId)
    }

    private fun setupSwiftLogin(isPersonal: Boolean) {
        showInfo(if (isPersonal) R.string.settings_fragment_swift_login_personal_info else R.string.settings_fragment_swift_login_info)
        binding.titleText.text = getString(if (isPersonal) R.string.settings_fragment_security_swift_login_personal_title else R.string.settings_fragment_security_swift_login_title)
        val loginConfig = SwiftLoginConfig.currentConfig()
        loginConfig.ensureInitialized()
        // Work on a copy of the supported swift login types
        @Suppress("UNCHECKED_CAST")
        val enabledSwiftLoginTypes = loginConfig.enabledTypes.clone() as ArrayList<SwiftLoginType>
        val documentSwiftLogin = ArrayList<SwiftLogin>()
        // NOTHING always comes first, then each enabled type in a fixed order; with only PIN_CODE
        // enabled, for example, the list is NOTHING, PIN.
        documentSwiftLogin.add(SwiftLogin.NOTHING)
        if (enabledSwiftLoginTypes.contains(SwiftLoginType.BIOMETRICS)) documentSwiftLogin.add(SwiftLogin.BIOMETRICS)
        if (enabledSwiftLoginTypes.contains(SwiftLoginType.PIN_CODE)) documentSwiftLogin.add(SwiftLogin.PIN)
        if (enabledSwiftLoginTypes.contains(SwiftLoginType.CONFIRM_CREDENTIALS)) documentSwiftLogin.add(SwiftLogin.CONFIRM_CREDENTIALS)
        // If the stored type maps to a SwiftLogin that is not in this list, indexOf gives -1 as
        // the selected position.
        options.clear()
        options.addAll(documentSwiftLogin)
        // The selection is the position of the stored SwiftLogin in the list built above.
        spinnerAdapter.setItems(options, documentSwiftLogin.indexOf(swiftLoginCompat.getSwiftLoginType(isPersonal).toSwiftLogin()))
    }

    companion object {
        /**
         * Argument key for the tag; the other constants are the values it can hold.
         */
        const val SPINNER_TAG = "spinner_bottom_sheet_tag"
        const val KEEP_ALIVE_SELECTED_POSITION = "keep_alive_selected_position"
        const val CLEAR_CLIPBOARD_SELECTED_POSITION = "clear_clipboard_selected_position"
        const val UI_MODE_SELECTED_POSITION = "ui_mode_selected_position"
        const val SWIFT_LOGIN = "swift_login"
        const val SWIFT_LOGIN_PERSONAL = "swift_login_personal"
        const val SKIP_PASSPHRASE_SELECTED_POSITION = "skip_passphrase_selected_position"
    }
}
