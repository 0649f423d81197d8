/*
 * Supplies the activity's ViewModelStore, creation extras or factory to ViewModelLazy, chosen by
 * caseIndex. Indexes 0 to 2 and 3 to 5 repeat the same three, and any index above 4 yields the
 * factory.
 */
package app.telnovan

class StoreProviderLambda<T>(private val owner: PersonalAccountsFragment, private val caseIndex: Int) :
    Function0<T> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T {
        return when (caseIndex) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            2 -> owner.requireActivity().defaultViewModelProviderFactory
            3 -> owner.requireActivity().viewModelStore
            4 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        } as T
    }
}
