package base

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import di.HiltComponentHolder
import di.ViewModelFactory

/**
 * The plain fragment base that the app's screens share; [kind] tells them apart as the merged bases
 * do (1 the accounts of a resource, 2 the personal account form).
 */
open class BaseFragment(val kind: Int = 0) : Fragment() {

    /** The screens' view models are made by the app's factory, with the arguments as their saved state. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory(HiltComponentHolder.of(requireContext()))

    /** A back press offered to the screen first; true when it used it. */
    open fun onBackPressed(): Boolean = false

    /** An observer whose body is [body]; [kind] is the case of the merged observers it stands for. */
    fun <T> lambda(kind: Int, body: (T) -> Unit): Observer<T> = Observer { body(it) }
}
