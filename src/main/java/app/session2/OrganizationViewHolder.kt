/*
 * Wraps one inflated row binding, inflating with attachToRoot false because RecyclerView attaches
 * item views itself.
 */
package app.session2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class OrganizationViewHolder(
    val binding: OrganizationListItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    constructor(parent: ViewGroup) : this(
        OrganizationListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
    )
}
