/*
 * Shows OrgDetail rows in a list and highlights the row whose orgName equals the name given at
 * construction. Tapping a row passes that row's OrgDetail to itemClickListener. New lists go in
 * through submitList, and diffCallback matches rows by orgName, redrawing a row only when the
 * whole OrgDetail differs by equals.
 */
package app.session2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.util2.getPrimaryContainerColor
import com.calvodex.pam360.data.db.OrgDetail

class OrganizationListAdapter(
    private val selectedOrgName: String,
    val itemClickListener: (OrgDetail) -> Unit
) : ListAdapter<OrgDetail, OrganizationViewHolder>(diffCallback) {

    companion object {

        private val diffCallback = object : DiffUtil.ItemCallback<OrgDetail>() {
            // Identity is orgName alone, so two entries that share an orgName are treated as one
            // row moving or changing.
            override fun areItemsTheSame(oldItem: OrgDetail, newItem: OrgDetail): Boolean =
                oldItem.orgName == newItem.orgName

            override fun areContentsTheSame(oldItem: OrgDetail, newItem: OrgDetail): Boolean =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : OrganizationViewHolder =
        OrganizationViewHolder(parent)

    override fun onBindViewHolder(viewHolder: OrganizationViewHolder, position: Int) {
        val org = getItem(position)
        val context = viewHolder.binding.root.context

        // Highlight the card with a translucent primary container color while selected
        val d = StateListDrawable()
        d.addState(intArrayOf(android.R.attr.state_selected),
            ColorDrawable(context.getPrimaryContainerColor()).apply { alpha = 125 })
        d.addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
        viewHolder.binding.card.background = d

        // selectedOrgName is fixed for the adapter's life, so highlighting a different org needs a
        // new adapter.
        viewHolder.binding.card.isSelected = org.orgName == selectedOrgName

        viewHolder.binding.orgProfileImage.loadProfileImageFromCacheOrNet(
            org.orgId,
            org.orgUrlName
        )

        viewHolder.binding.orgUrlText.text = org.orgUrlName

        // The listener captures the org from this bind, and each rebind replaces it.
        viewHolder.binding.card.setOnClickListener {

            itemClickListener.invoke(org)
        }
    }
}
