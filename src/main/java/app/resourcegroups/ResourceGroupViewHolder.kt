/*
 * Holds the bound views of one resource group row. The secondary constructor inflates the row
 * layout against the parent without attaching it, as RecyclerView requires.
 */
package app.resourcegroups

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.RecyclerItemResourceGroupBinding

class ResourceGroupViewHolder constructor(val binding: RecyclerItemResourceGroupBinding) : RecyclerView.ViewHolder(binding.root) {

    constructor(parent: ViewGroup) : this(
            RecyclerItemResourceGroupBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
            )
    )
}
