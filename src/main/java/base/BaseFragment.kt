package base

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import di.HiltComponentHolder
import di.ViewModelFactory

/**
 * The plain fragment base that the app's screens share; [kind] tells them apart as the merged bases
 * do (1 the accounts of a resource, 2 the personal account form). The
 * accounts screen is read back under the short names of its base: [P] makes its view, [Z] sets it up,
 * and [z], [D], [d0], [y] and [A] are the arguments, view owner, activity, child manager and strings.
 */
open class BaseFragment(val kind: Int = 0) : Fragment() {

    open fun P(inflater: LayoutInflater, group: ViewGroup?): View? = null

    /** The screens' view models are made by the app's factory, with the arguments as their saved state. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactory(HiltComponentHolder.of(requireContext()))

    open fun Z(view: View, bundle: Bundle?) {}

    /** A back press offered to the screen first; true when it used it. */
    open fun onBackPressed(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        P(inflater, container) ?: super.onCreateView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Z(view, savedInstanceState)
    }

    val z: Bundle? get() = arguments

    fun z(): Resources = resources

    fun D(): LifecycleOwner = viewLifecycleOwner

    fun d0(): FragmentActivity = requireActivity()

    fun y(): FragmentManager = childFragmentManager

    fun A(resId: Int): String = getString(resId)

    /** An observer whose body is [body]; [kind] is the case of the merged observers it stands for. */
    fun <T> lambda(kind: Int, body: (T) -> Unit): Observer<T> = Observer { body(it) }
}
