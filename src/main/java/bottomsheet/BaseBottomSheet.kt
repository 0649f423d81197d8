package bottomsheet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The base of the app's bottom sheets: their Hilt_ bases take the component from here and inject
 * the sheet in [injectIfNeeded] when it attaches.
 */
abstract class BaseBottomSheet : BottomSheetDialogFragment(), GeneratedComponentManager<Any> {

    /** The holder of the Application's singleton component (di.HiltComponentHolder). */
    override fun generatedComponent(): Any =
        (requireContext().applicationContext as GeneratedComponentManager<*>).generatedComponent()!!

    /** Overridden by the sheet's Hilt_ base, which injects its fields once. */
    open fun injectIfNeeded() = Unit

    /** The same, under the name that the search filter sheets' Hilt_ bases override. */
    open fun inject() = injectIfNeeded()
}
