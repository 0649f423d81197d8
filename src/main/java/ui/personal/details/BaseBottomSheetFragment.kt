package ui.personal.details

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import app.util2.SecurityHelper
import com.calvodex.pam360.ui.personal.PersonalActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.internal.GeneratedComponentManager
import di.AppSingletonComponent
import di.HiltComponentHolder
import di.ViewModelFactory

/**
 * Base of the personal account details sheet, in the place of its Hilt_ base: injects its fields once
 * when it attaches, makes its view models, and asks for the personal passphrase again.
 */
abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    private var injected = false

    private fun component(): AppSingletonComponent =
        ((requireContext().applicationContext as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (injected) return
        injected = true
        val component = component()
        (this as PersonalAccountDetailsFragment).loginPreferences = component.loginPreferencesProvider.get()
        securityHelper = SecurityHelper(component.provideSettingsPreferencesProvider.get())
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = ViewModelFactory(component())

    /** The personal session has ended: the personal area opens on its passphrase step. */
    fun requestLogin() = startActivity(Intent(requireContext(), PersonalActivity::class.java))
}
