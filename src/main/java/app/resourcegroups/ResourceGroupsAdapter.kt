/*
 * Binds ResourceGroupDetail items into ResourceGroupViewHolder rows, diffing lists with one
 * ResourceGroupDiffCallback shared by every adapter instance. Each bind draws the group's avatar
 * from a per-group cache, shows or hides the sub-group button and attaches two
 * ResourceGroupClickListener instances. Those listeners read the fragment and nodeType back from
 * this adapter.
 */
package app.resourcegroups

import android.view.View
import android.view.ViewGroup
import app.util.AvatarUtils
import coil.load
import com.calvodex.pam360.data.model.ResourceGroupDetail
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import diff.ResourceGroupDiffCallback

class ResourceGroupsAdapter(
    val onItemClickListener: ResourceGroupsFragment,
    val nodeType: String
) : ListAdapter<ResourceGroupDetail, RecyclerView.ViewHolder>(diffCallback) {

    companion object{
        val diffCallback = ResourceGroupDiffCallback(2)

    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

         val viewHolder  = holder as ResourceGroupViewHolder
        val  binding =  viewHolder.binding
        val item = getItem(position) as ResourceGroupDetail
        val avatar = binding.avatar
        val groupId = item.groupId
        val groupName = item.groupName
        // the generated avatar and its colour are cached per group
        val drawable = AvatarUtils.createAvatar(
            avatar,
            GroupAvatarCache.drawables[groupId],
            AvatarUtils.initials(groupName),
            GroupAvatarCache.colors[groupId],
            {},
            { GroupAvatarCache.drawables[groupId] = it },
            { GroupAvatarCache.colors[groupId] = it }
        )
        avatar.load(drawable)
        binding.subGroupNavBtn.visibility =
            if(item.isSubGroupAvailable){
                View.VISIBLE
            }else{
                View.GONE
            }

        binding.groupNameView.text = item.groupName

        // Listeners are rebuilt on every bind, so a recycled view acts on its current item; type 0
        // opens sub groups and type 1 opens resources.
        binding.subGroupNavBtn.setOnClickListener(ResourceGroupClickListener(this, item, 0))

        viewHolder.itemView.setOnClickListener(ResourceGroupClickListener(this, item, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ResourceGroupViewHolder(parent)
    }
}
