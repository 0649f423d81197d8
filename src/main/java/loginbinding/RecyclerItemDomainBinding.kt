/*
 * Wraps one row of the domain list and exposes its text view. RecyclerView rows must be inflated
 * through inflate with attachToParent false.
 */
package loginbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import databinding.PlainBinding
import com.calvodex.pam360.R

/** A row of the domain sheet (layout recycler_item_domain); it has no variables. */
class RecyclerItemDomainBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * The row's name view is found at construction. It is non-null, so a missing id makes
     * construction throw.
     */
    @JvmField val domainName: TextView = root.findViewById(R.id.domainName)

    companion object {
        // A @JvmStatic factory that Java callers can reach. The inflated binding must be of this
        // class.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerItemDomainBinding =
            DataBindingUtil.inflate(inflater, R.layout.recycler_item_domain, parent, attachToParent)
    }
}
