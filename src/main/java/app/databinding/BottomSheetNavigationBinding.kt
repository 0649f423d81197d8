/*
 * Binds the navigation sheet's layout and exposes its NavigationView; inflate returns
 * DataBindingUtil's result as this type, so the layout must map to this binding class or the call
 * fails.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.google.android.material.navigation.NavigationView
import databinding.PlainBinding

/** The navigation sheet (layout bottom_sheet_navigation): its header and menu. */
class BottomSheetNavigationBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val navigationView: NavigationView = root.findViewById(R.id.navigationView)

    companion object {
        // JvmStatic lets Java callers write BottomSheetNavigationBinding.inflate without the
        // Companion qualifier.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BottomSheetNavigationBinding =
            DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_navigation, parent, attachToParent)
    }
}
