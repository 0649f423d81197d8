/*
 * The sign-in host's binding has no child views of its own: the inflated root is the fragment
 * container that the sign-in steps are placed into.
 */
package com.calvodex.pam360.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingComponent
import databinding.PlainBinding
import androidx.fragment.app.FragmentContainerView
import com.calvodex.pam360.R

/** The sign-in host (layout activity_login): the container of the sign-in steps. */
class ActivityLoginBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * If the layout's root is not a FragmentContainerView, this cast throws when the binding is
     * built.
     */
    @JvmField val fragmentContainer: FragmentContainerView = root as FragmentContainerView

    companion object {
        /**
         * Inflates with no parent and without attaching, so the caller must attach the root, for
         * example as the content view.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoginBinding =
            ActivityLoginBinding(null, inflater.inflate(R.layout.activity_login, null, false))
    }
}
