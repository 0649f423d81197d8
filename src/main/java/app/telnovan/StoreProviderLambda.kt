package app.telnovan

class StoreProviderLambda(private val owner: PersonalAccountsFragment, private val caseIndex: Int) :
    Function0<Any> {

    /**
     * Cases 0–2 and 3–5 return the same three activity-scoped objects. requireActivity throws if
     * the fragment is not attached.
     */
    override fun invoke(): Any {
        return when (caseIndex) {
            0 -> owner.requireActivity().viewModelStore
            1 -> owner.requireActivity().defaultViewModelCreationExtras
            2 -> owner.requireActivity().defaultViewModelProviderFactory
            3 -> owner.requireActivity().viewModelStore
            4 -> owner.requireActivity().defaultViewModelCreationExtras
            else -> owner.requireActivity().defaultViewModelProviderFactory
        }
    }
}
