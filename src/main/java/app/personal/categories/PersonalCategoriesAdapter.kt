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
 * The personal categories: each row shows the category's name with its letter avatar; a tap
 * hands the category to [onCategoryClick].
 */
open class PersonalCategoriesAdapter(
    val networkUtil: NetworkUtil,
    val onCategoryClick: (TelnoVanDetails) -> Unit,
    val fileUtil: FileUtil
) : PagedListAdapter<TelnoVanDetails, RecyclerView.ViewHolder>(diffCallback) {

    /** A row's tap, under the name that the click holder reads. */
    val itemClickCallback: (TelnoVanDetails) -> Unit get() = onCategoryClick

    /** Set by the list when it opens offline. */
    var offlineMode = false

    class CategoryViewHolder(val binding: RecyclerItemPersonalCategoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = onCreateViewHolder(parent)

    /** A row's holder; the personal search's sheet makes its own. */
    open fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        CategoryViewHolder(RecyclerItemPersonalCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        with((holder as CategoryViewHolder).binding) {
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
