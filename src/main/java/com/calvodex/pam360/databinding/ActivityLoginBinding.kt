package com.calvodex.pam360.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentContainerView
import com.calvodex.pam360.R

/** The sign-in host (layout activity_login): the container of the sign-in steps. */
class ActivityLoginBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    @JvmField val fragmentContainer: FragmentContainerView = root as FragmentContainerView

    override fun executeBindings() = Unit

    override fun hasPendingBindings(): Boolean = false

    override fun invalidateAll() = Unit

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLoginBinding =
            ActivityLoginBinding(null, inflater.inflate(R.layout.activity_login, null, false))
    }
}
