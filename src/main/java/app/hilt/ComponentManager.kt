package app.hilt

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * A fragment's component, under the name that the hand-copied Hilt base asks: here the one holder
 * of the singleton component that the Application makes.
 */
class ComponentManager(private val fragment: Fragment) {
    fun generatedComponent(): Any? =
        (fragment.requireActivity().application as GeneratedComponentManager<*>).generatedComponent()

    companion object {
        /** The activity that [context] wraps. */
        fun baseContext(context: Context): Context = FragmentComponentManager.findActivity(context)
    }
}
