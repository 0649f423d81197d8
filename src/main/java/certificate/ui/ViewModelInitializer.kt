/*
 * Serves as the () -> ViewModel passed to lazy, so invoke runs once on the first access. The type
 * number picks which fragment class handle and owner are cast to, which ViewModelProvider owner
 * and factory are used, and which ViewModel class is fetched. Pairing a type with the wrong
 * fragment fails with a ClassCastException.
 */
package certificate.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.accounts.ui.AccountsFragment
import app.accounts.ui.AccountsListViewModel
import app.formvalidation.PersonalAccountsAddFragment
import app.formvalidation.PersonalViewModel
import app.listeners.AccountDetailsBottomSheet
import app.listeners.AccountDetailsViewModel
import app.listeners.AccountOptionsFragment
import app.listeners.SavedStateViewModelFactory
import app.telnovan.TelnoVanFragment
import telnovan.TelnoVanViewModel

// Lazily resolves the ViewModel of the fragment selected by type.
// Types 1 and 3 are scoped to the hosting activity, the rest to the fragment itself.
class ViewModelInitializer(
    private val handle: Fragment,
    private val owner: Fragment,
    private val type: Int
) : () -> ViewModel {

    /**
     * Any type outside 0 to 4, negatives included, falls to the else branch and expects a
     * PersonalAccountsAddFragment.
     */
    override fun invoke(): ViewModel {
        return when (type) {
            0 -> {
                val fragment = handle as CertificateDetailFragment
                ViewModelProvider(
                    fragment,
                    ViewModelFactory(fragment, fragment.arguments, owner as CertificateDetailFragment, 0)
                )[CertificateDetailViewModel::class]
            }

            1 -> {
                val fragment = handle as AccountsFragment
                val extras = fragment.requireActivity().intent.extras
                val activity = fragment.requireActivity()
                // Types 1 and 3 both request AccountsListViewModel from the activity's store.
                // AccountsFragment and AccountOptionsFragment in the same activity therefore get
                // one shared instance. Its factory is built from the activity intent's extras
                // rather than the fragment arguments.
                ViewModelProvider(
                    activity,
                    ViewModelFactory(extras, fragment.requireActivity(), owner as AccountsFragment)
                )[AccountsListViewModel::class]
            }

            // Unlike the other branches, this one builds SavedStateViewModelFactory, passing the
            // sheet's arguments.
            2 -> {
                val fragment = handle as AccountDetailsBottomSheet
                ViewModelProvider(
                    fragment,
                    SavedStateViewModelFactory(fragment, fragment.arguments, owner as AccountDetailsBottomSheet)
                )[AccountDetailsViewModel::class]
            }

            3 -> {
                val fragment = handle as AccountOptionsFragment
                val extras = fragment.requireActivity().intent.extras
                val activity = fragment.requireActivity()
                ViewModelProvider(
                    activity,
                    ViewModelFactory(extras, fragment.requireActivity(), owner as AccountOptionsFragment)
                )[AccountsListViewModel::class]
            }

            4 -> {
                val fragment = handle as TelnoVanFragment
                ViewModelProvider(
                    fragment,
                    ViewModelFactory(fragment, fragment.arguments, owner as TelnoVanFragment, 3)
                )[TelnoVanViewModel::class]
            }

            else -> {
                val fragment = handle as PersonalAccountsAddFragment
                ViewModelProvider(
                    fragment,
                    ViewModelFactory(fragment, fragment.arguments, owner as PersonalAccountsAddFragment, 4)
                )[PersonalViewModel::class]
            }
        }
    }
}
