/*
 * Binds one organisation row of layout organization_list_item. Each view is looked up once from
 * the row's root view when the binding is made. The companion's inflate builds the row through the
 * data binding utility, so callers get this binding type back.
 */
package app.session2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import databinding.PlainBinding

/** An organisation row (layout organization_list_item): the card, its avatar and URL name. */
class OrganizationListItemBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val card: View = root.findViewById(R.id.card)
    @JvmField val orgProfileImage: ImageView = root.findViewById(R.id.orgProfileImage)
    @JvmField val orgUrlText: TextView = root.findViewById(R.id.orgUrlText)

    companion object {
        // JvmStatic lets Java callers reach inflate on the class itself, without going through
        // Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OrganizationListItemBinding =
            DataBindingUtil.inflate(inflater, R.layout.organization_list_item, parent, attachToParent)
    }
}
