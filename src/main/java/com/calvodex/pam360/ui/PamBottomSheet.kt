/*
 * Base bottom sheet that opens to the full display height and blocks screenshots when the settings
 * disallow them. The display size is measured in the activity lifecycle's onCreate. onAttach
 * registers the sheet as an observer, and a newly added observer is replayed past events, so
 * onCreate runs even when the activity already exists. It fills displayMetrics and then
 * unregisters.
 */
package com.calvodex.pam360.ui

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import bottomsheet.BaseBottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.calvodex.pam360.core.preferences.SettingsPreferences
import javax.inject.Inject

open class PamBottomSheet : BaseBottomSheet(), DefaultLifecycleObserver {
    @Inject
    lateinit var settingsPreferences: SettingsPreferences
    private val displayMetrics = DisplayMetrics()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().lifecycle.addObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Let the sheet open up to the full screen height once it is laid out
        view.doOnPreDraw {
            BottomSheetBehavior.from(view.parent as View).peekHeight = displayMetrics.heightPixels
        }
        // FLAG_SECURE blocks screenshots and screen recording of the sheet's window.
        if (!settingsPreferences.isScreenshotsAllowed) {
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    final override fun onCreate(owner: LifecycleOwner) {
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        requireActivity().lifecycle.removeObserver(this)
    }

}
