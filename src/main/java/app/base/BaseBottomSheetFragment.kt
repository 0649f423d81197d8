package app.base

import android.content.Context
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.ui.PamBottomSheet
import di.HiltComponentHolder

/**
 * The Hilt_ base that the app's plain sheets share: it injects what [PamBottomSheet] reads (the
 * screenshot setting) when the sheet attaches. [kind] tells the sheets apart, as the merged bases do.
 */
open class BaseBottomSheetFragment(val kind: Int = 0) : PamBottomSheet() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectIfNeeded()
    }

    private var injected = false

    override fun injectIfNeeded() {
        if (injected) return
        injected = true
        settingsPreferences = (generatedComponent() as HiltComponentHolder).singletonComponent.provideSettingsPreferencesProvider.get()
    }
}
