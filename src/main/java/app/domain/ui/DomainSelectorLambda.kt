package app.domain.ui

// Supplies one of the activity's producers to the view model lazy, chosen by selector.
class DomainSelectorLambda<T>(
    private val fragment: DomainBottomSheetFragment,
    private val selector: Int
) : () -> T {
    /**
     * Unchecked cast: callers must pick a selector whose producer returns T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T =
        when (selector) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        } as T
}
