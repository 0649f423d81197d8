package certificate.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder

/**
 * The screens' view models with [args] as their saved state, made by the app's factory
 * (di.ViewModelFactory); [kind] is the screen's number in ViewModelInitializer's order.
 */
class ViewModelFactory private constructor(private val owner: Fragment, private val args: Bundle?, private val kind: Int) :
    ViewModelProvider.Factory {

    constructor(fragment: Fragment, args: Bundle?, owner: Fragment, kind: Int) : this(owner, args, kind)

    /** An activity-scoped view model that reads the activity's [extras]. */
    constructor(extras: Bundle?, activity: FragmentActivity, owner: Fragment) : this(owner, extras, 1)

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val component = ((owner.requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent
        val withArgs = MutableCreationExtras(extras).apply { set(DEFAULT_ARGS_KEY, args ?: Bundle()) }
        return di.ViewModelFactory(component).create(modelClass, withArgs)
    }
}
