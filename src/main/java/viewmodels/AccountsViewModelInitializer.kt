package viewmodels

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The view models that the accounts screen's sheets share, merged: [kind] 1 the accounts list's, kept
 * by the activity, so the sheet reads the list's resource (made by the activity's default factory).
 */
class AccountsViewModelInitializer(private val handle: Fragment, private val owner: Fragment, private val kind: Int) : () -> ViewModel {
    override fun invoke(): ViewModel = when (kind) {
        1 -> ViewModelProvider(handle.requireActivity())[AccountsViewModel::class.java]
        else -> throw IllegalArgumentException("No view model of kind $kind")
    }
}
