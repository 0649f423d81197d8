/*
 * Shows an about sheet with a single version line and a block of app text. The version line holds
 * the build number from the injected server preferences and the app's version name. Hilt injects
 * the preferences before the view is created, so both values are ready in onViewCreated.
 */
package com.calvodex.pam360.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.ServerPreferences
import dagger.hilt.android.AndroidEntryPoint
import util.getAppVersionName
import databinding.BottomSheetAboutBinding
import javax.inject.Inject

@AndroidEntryPoint
class AboutBottomSheetDialogFragment : Hilt_AboutBottomSheetDialogFragment() {

    @Inject
    lateinit var serverPreferences: ServerPreferences

    private lateinit var binding: BottomSheetAboutBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_about, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each string resource is used as a format template: the build number fills the first, the
        // version name fills the second, and the two results are joined by a spaced bullet.
        val versionText = """${getString(R.string.about_fragment_build_number_text).format(serverPreferences.buildNumber)} • ${
            getString(R.string.about_fragment_app_version_number_text)
                .format(getAppVersionName(requireContext()))
        }"""
        binding.buildInfo.text = versionText
        binding.appContent.text = getString(R.string.about_fragment_app_content)
    }
}
