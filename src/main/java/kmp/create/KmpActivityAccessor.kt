/*
 * Supplies the fragment's host activity's view-model store for selector 0, its default creation
 * extras for 1, or its default factory for any other value.
 */
package kmp.create

internal class KmpActivityAccessor(private val selector: Int, private val fragment: KmpCreateFragment) : () -> Any? {
    override fun invoke(): Any? {
        return when (selector) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
