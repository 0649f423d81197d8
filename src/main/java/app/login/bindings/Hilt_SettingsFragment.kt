/*
 * Fills the settings screen's fields from the app's singleton component the first time it
 * attaches. It also gives the fragment's default view-model lookups a factory over that component.
 * Most fields come straight from providers. SwiftLoginCompat and SettingsHelper are built here
 * around the fragment itself, so each SettingsFragment instance gets its own.
 */
package app.login.bindings

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.settings.SettingsHelper
import app.swiftlogin.SwiftLoginCompat
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import di.ViewModelFactory

/** Base of SettingsFragment. Injects its fields once, when it first attaches, and makes its view model. */
abstract class Hilt_SettingsFragment : Fragment() {
    /**
     * Once this is true, a detach and later reattach keep the instances from the first attach.
     */
    private var injected = false

    /**
     * This getter runs on every access, and requireActivity throws if the fragment has no
     * activity.
     */
    private val component get() = ((requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (injected) return
        injected = true
        val fragment = this as SettingsFragment
        with(component) {
            fragment.loginPreferences = loginPreferencesProvider.get()
            // passphrasePreferencesProvider.get() is called again for SwiftLoginCompat below. The
            // two share an instance only if that provider is scoped.
            fragment.passphrasePreferences = passphrasePreferencesProvider.get()
            fragment.serverPreferences = provideServerPreferencesProvider.get()
            fragment.generalSettingsPreference = generalSettingsPreferenceProvider.get()
            fragment.appContext = contextProvider.get()
            fragment.settingPreferences = provideSettingsPreferencesProvider.get()
            fragment.organizationPreferences = organizationPreferencesProvider.get()
            fragment.personalPreferences = personalPreferencesProvider.get()
            fragment.productVersionCompat = productVersionCompatProvider.get()
            fragment.swiftLoginCompat = SwiftLoginCompat(fragment, passphrasePreferencesProvider.get())
            // SettingsHelper is built last, so it is made only after every other field above has
            // been assigned.
            fragment.settingsHelper = SettingsHelper(fragment)
        }
    }

    /**
     * View models looked up by default from this fragment are built by a ViewModelFactory over the
     * singleton component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory(component)
}
