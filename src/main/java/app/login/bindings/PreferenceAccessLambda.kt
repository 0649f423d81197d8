/*
 * Supplies the hosting activity's ViewModelStore for mode 0, its default creation extras for mode
 * 1, or its default factory for any other mode. requireActivity throws when the fragment is
 * detached.
 */
package app.login.bindings

import java.io.Serializable

class PreferenceAccessLambda(
    private val mode: Int,
    private val fragment: SettingsFragment
) : () -> Any?, Serializable {

    override fun invoke(): Any? {
        return when (mode) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
