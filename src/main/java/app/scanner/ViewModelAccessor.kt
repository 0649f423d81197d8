package app.scanner

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplier for [ScannerFragment]'s view model lookups, built on the owner held by [ownerLazy].
 *
 * Kinds 0, 2 and 4 return the owner's view model store; the other kinds return the owner's
 * default creation extras, or [CreationExtras.Empty] if it has no default factory.
 */
class ViewModelAccessor(val ownerLazy: Lazy<*>, val kind: Int) : Function0<Any> {
    /**
     * Every kind reads ownerLazy.value, which forces the lazy on each call. An owner that is not a
     * ViewModelStoreOwner fails the cast with ClassCastException.
     */
    override operator fun invoke(): Any {
        when (kind) {
            0 -> return (ownerLazy.value as ViewModelStoreOwner).viewModelStore
            // An owner without a default factory gets CreationExtras.Empty rather than null.
            1 -> return (ownerLazy.value as ViewModelStoreOwner).let { owner ->
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
            2 -> return (ownerLazy.value as ViewModelStoreOwner).viewModelStore
            3 -> return (ownerLazy.value as ViewModelStoreOwner).let { owner ->
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
            4 -> return (ownerLazy.value as ViewModelStoreOwner).viewModelStore
            else -> return (ownerLazy.value as ViewModelStoreOwner).let { owner ->
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
        }
    }
}
