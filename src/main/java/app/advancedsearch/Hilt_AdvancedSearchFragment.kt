/*
 * Fills an AdvancedSearchFragment's injected fields from the app's singleton component when the
 * fragment first attaches, in place of generated Hilt code.
 */
package app.advancedsearch

import android.content.Context
import androidx.fragment.app.Fragment
import app.fragment.FragmentHelper
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder

/** Base of the search's tab host. Injects its fields once, when it first attaches. */
abstract class Hilt_AdvancedSearchFragment : Fragment() {
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag is set per instance, so a fragment that is detached and attached again keeps
        // its first values.
        if (injected) return
        injected = true
        // Both casts throw ClassCastException if the application is not a
        // GeneratedComponentManager or its component is not a HiltComponentHolder.
        val component = ((requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent
        val fragment = this as AdvancedSearchFragment
        fragment.personalPreferences = component.personalPreferencesProvider.get()
        fragment.fragmentHelper = FragmentHelper(fragment)
        fragment.productVersionCompat = component.productVersionCompatProvider.get()
    }
}
