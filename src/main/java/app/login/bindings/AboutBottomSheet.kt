/*
 * Shows a bottom sheet about the app, whose text is filled in only after the view exists.
 * onCreateView inflates FragmentAboutBinding and stores it in binding. onViewCreated then fills
 * the views from the two Hilt-injected helpers: the application name and launcher icon from
 * SettingsHelper, a build-and-version line from ServerPreferences and the installed package, and a
 * fixed content string. Hilt injects the fields while the fragment attaches, so both helpers are
 * set before either view callback runs.
 */
package app.login.bindings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.ServerPreferences
import dagger.hilt.android.AndroidEntryPoint
import helper.SettingsHelper
import javax.inject.Inject
import app.ui.fields.FragmentAboutBinding
import util.getVersionName

@AndroidEntryPoint
class AboutBottomSheet : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException, so onViewCreated depends on onCreateView running
     * first.
     */
    lateinit var binding: FragmentAboutBinding

    @Inject
    lateinit var serverPreferences: ServerPreferences

    @Inject
    lateinit var settingsHelper: SettingsHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            titleText.text = settingsHelper.getApplicationName()
            // The drawable comes from settingsHelper.fragment's resources, not from this sheet's
            // own, and the !! throws NullPointerException if getDrawable returns null.
            appIcon.setImageDrawable(
                settingsHelper.fragment.resources.getDrawable(
                    R.mipmap.ic_launcher,
                    null
                )!!
            )
            // Two one-argument format strings are joined by a bullet: with buildNumber 120 and
            // version name 5.2 the text reads as the build string holding 120, then " • ", then
            // the version string holding 5.2.
            versionText.text = String.format(
                getString(R.string.about_fragment_build_number_text),
                serverPreferences.buildNumber
            ) + " • " + String.format(
                getString(R.string.about_fragment_app_version_number_text),
                requireContext().getVersionName()
            )
            contentText.text = getString(R.string.about_fragment_app_content)
        }
    }

}
