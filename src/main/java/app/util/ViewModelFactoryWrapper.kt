package app.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import di.ViewModelFactory

/**
 * The default view-model factory of a hand-copied Hilt base: the app's own (di.ViewModelFactory), as
 * the Hilt_ bases return it, in the place of Hilt's factory over [delegate].
 */
object ViewModelFactoryWrapper {
    fun wrapWithGuard(fragment: Fragment, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        ViewModelFactory(((fragment.requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent)
}
