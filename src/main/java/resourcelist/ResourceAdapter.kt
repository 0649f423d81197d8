/*
 * Binds paged ResourceMeta rows to the resource item layout and reports taps to
 * ResourceListCallbacks. The DiffUtil callback matches rows by resourceId, so paging updates
 * change only the rows that differ.
 */
package resourcelist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.data.model.ResourceMeta
import databinding.RecyclerItemResourceBinding

/** The resource list's rows: name, description and the number of accounts; a tap opens the resource. */
class ResourceAdapter(private val callbacks: ResourceListCallbacks) :
    PagedListAdapter<ResourceMeta, ResourceAdapter.ResourceViewHolder>(DIFF) {

    class ResourceViewHolder(val binding: RecyclerItemResourceBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ResourceViewHolder(RecyclerItemResourceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ResourceViewHolder, position: Int) {
        /**
         * Paging placeholders come back as null and are not bound.
         */
        val resource = getItem(position) ?: return
        holder.binding.resourceName.text = resource.resourceName
        holder.binding.resourceDescription.text = resource.resourceDescription
        /**
         * If the account count is null, the row shows empty text instead of "null".
         */
        holder.binding.accountCount.text = resource.noOfAccounts?.toString().orEmpty()
        holder.binding.root.setOnClickListener {
            // The position is read when the row is tapped, not when it is bound, so it follows
            // later moves. The id and name come from the item captured at bind time.
            callbacks.onResourceClick(holder.bindingAdapterPosition, resource.resourceId, resource.resourceName)
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ResourceMeta>() {
            // Rows with the same resourceId are treated as the same row, even if other fields
            // change.
            override fun areItemsTheSame(oldItem: ResourceMeta, newItem: ResourceMeta) = oldItem.resourceId == newItem.resourceId

            // Uses ResourceMeta's equals; when it returns false, the matched row is rebound.
            override fun areContentsTheSame(oldItem: ResourceMeta, newItem: ResourceMeta) = oldItem == newItem
        }
    }
}
