package diff

import androidx.recyclerview.widget.DiffUtil
import com.calvodex.pam360.data.model.ResourceGroupDetail

/** The lists' item comparisons; kind 2 compares resource groups: the same id is the same row. */
class ResourceGroupDiffCallback(private val kind: Int) : DiffUtil.ItemCallback<ResourceGroupDetail>() {
    override fun areItemsTheSame(oldItem: ResourceGroupDetail, newItem: ResourceGroupDetail) = oldItem.groupId == newItem.groupId
    override fun areContentsTheSame(oldItem: ResourceGroupDetail, newItem: ResourceGroupDetail) = oldItem == newItem
}
