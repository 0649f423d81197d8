/*
 * Supplies the activity's view model parts by index: 0 gives the store, 1 the creation extras, and
 * any other index the factory.
 */
package app.login.ui

class ViewModelAccessor(private val owner: LoginFragment, private val stateIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (stateIndex) {
        0 -> owner.requireActivity().viewModelStore
        1 -> owner.requireActivity().defaultViewModelCreationExtras
        else -> owner.requireActivity().defaultViewModelProviderFactory
    }
}
