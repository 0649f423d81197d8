package app.personal.categories

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.AvatarUtils
import coil.load
import com.calvodex.pam360.data.model.TelnoVanDetails
import databinding.RecyclerItemPersonalCategoryBinding
import files.FileUtil
import network.NetworkUtil

/**
 * The personal categories (F3): each row shows the category's name with its letter avatar; a tap
 * hands the category to [onCategoryClick].
 */
class PersonalCategoriesAdapter(
    val networkUtil: NetworkUtil,
    val onCategoryClick: (TelnoVanDetails) -> Unit,
    val fileUtil: FileUtil
) : PagedListAdapter<TelnoVanDetails, PersonalCategoriesAdapter.CategoryViewHolder>(diffCallback) {

    /** A row's tap, under the name that the click holder reads. */
    val itemClickCallback: (TelnoVanDetails) -> Unit get() = onCategoryClick

    /** Set by the list when it opens offline. */
    var offlineMode = false

    class CategoryViewHolder(val binding: RecyclerItemPersonalCategoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryViewHolder(RecyclerItemPersonalCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = getItem(position) ?: return
        with(holder.binding) {
            categoryName.text = item.name
            avatar.load(AvatarUtils.createAvatar(avatar, null, AvatarUtils.initials(item.name), null, {}, {}, {}))
            root.setOnClickListener { onCategoryClick(item) }
        }
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<TelnoVanDetails>() {
            override fun areItemsTheSame(oldItem: TelnoVanDetails, newItem: TelnoVanDetails) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: TelnoVanDetails, newItem: TelnoVanDetails) = oldItem == newItem
        }
    }
}
