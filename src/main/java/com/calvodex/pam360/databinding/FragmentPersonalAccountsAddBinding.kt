/*
 * Binding for the personal account form. Looking up its views once gives the fragment its buttons,
 * title, refresh, TOTP card and field container. It also wraps three included layouts in their own
 * bindings: the password-check progress and the validation and loading overlays.
 */
package com.calvodex.pam360.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvodex.pam360.R
import com.google.android.material.button.MaterialButton
import databinding.PlainBinding

/**
 * The personal account form (layout fragment_personal_accounts_add): title, back and done, the
 * fields' container, the TOTP card, the loading and validation overlays. Its helpers read the same
 * views as [swipeRefresh] and [fieldsContainer].
 */
class FragmentPersonalAccountsAddBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val backBtn: MaterialButton = root.findViewById(R.id.backBtn)
    @JvmField val title: TextView = root.findViewById(R.id.title)
    @JvmField val doneBtn: MaterialButton = root.findViewById(R.id.doneBtn)
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    /**
     * Typed as a plain View, so only view-level calls such as visibility are made on the card
     * through this field.
     */
    @JvmField val totpCard: View = root.findViewById(R.id.totpCard)
    @JvmField val totpStatus: TextView = root.findViewById(R.id.totpStatus)
    @JvmField val totpRemoveBtn: MaterialButton = root.findViewById(R.id.totpRemoveBtn)
    @JvmField val totpConfigureBtn: MaterialButton = root.findViewById(R.id.totpConfigureBtn)
    @JvmField val container: LinearLayout = root.findViewById(R.id.container)
    /**
     * The included progress gets a binding with no child views, so it is reached only through that
     * binding's root.
     */
    @JvmField val passwordCheckProgress = PlainViewBinding(component, root.findViewById(R.id.passwordCheckProgress))
    /**
     * Both overlays use LoadingOverlayBinding. Each one looks up its dimmer, dialog, loader and
     * status inside its own root, so each included layout must hold those ids.
     */
    @JvmField val validationDialog = LoadingOverlayBinding(component, root.findViewById(R.id.validationDialog))
    @JvmField val loadingDialog = LoadingOverlayBinding(component, root.findViewById(R.id.loadingDialog))

    /**
     * The alias and the original field return one instance.
     */
    val swipeRefresh: SwipeRefreshLayout get() = swipeRefreshLayout
    val fieldsContainer: LinearLayout get() = container

    /** An included view with nothing else bound. */
    class PlainViewBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root)

    companion object {
        /**
         * Goes through DataBindingUtil, so the binding comes from the app's binding mapper for
         * this layout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPersonalAccountsAddBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_personal_accounts_add, parent, attachToParent)
    }
}
