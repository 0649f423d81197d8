/*
 * Wraps the domain sheet's root and exposes its list so a caller can attach an adapter. Instances
 * are created through inflate.
 */
package loginbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import databinding.PlainBinding
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.R

/** The domain sheet (layout bottom_sheet_domain); it has no variables. */
class BottomSheetDomainBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * The list is looked up once at construction. If the layout has no view with this id, the
     * non-null field makes construction throw.
     */
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        // @JvmStatic lets Java call inflate on the class. The generic result is taken as this
        // type, so the layout's binding must be this class.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BottomSheetDomainBinding =
            DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_domain, parent, attachToParent)
    }
}
