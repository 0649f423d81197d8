/*
 * Collects the organisation switch's views at construction: the title and search bar, the list,
 * and a nested holder for the empty state. The empty state gets its own small class because its
 * image is looked up inside that subtree only.
 */
package organizationbinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.R
import databinding.PlainBinding

/** The organisation switch (layout activity_organiztion): title or search bar, the list and its empty state. */
class OrganizationBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val orgToolbarText: TextView = root.findViewById(R.id.orgToolbarText)
    @JvmField val orgSearchContainer: LinearLayout = root.findViewById(R.id.orgSearchContainer)
    @JvmField val btnChooseOrganization: Button = root.findViewById(R.id.btnChooseOrganization)
    /**
     * The search text field sits next to orgSearchIcon, which is a Button rather than an image
     * view.
     */
    @JvmField val orgSearchField: EditText = root.findViewById(R.id.orgSearchField)
    @JvmField val orgSearchIcon: Button = root.findViewById(R.id.orgSearchIcon)
    @JvmField val orgRecyclerView: RecyclerView = root.findViewById(R.id.orgRecyclerView)
    /**
     * The holder looks up emptyStateImage within organizationEmptyState, not across the whole
     * screen.
     */
    @JvmField val organizationEmptyState = EmptyState(root.findViewById(R.id.organizationEmptyState))

    /** The empty state shown in the list's place. */
    class EmptyState(@JvmField val root: View) {
        @JvmField val emptyStateImage: ImageView = root.findViewById(R.id.emptyStateImage)
    }
}
