package app.lists

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.RecyclerItemPersonalCategoryBinding

/** A category's row in the personal search's sheet. */
class TelnoVanViewHolder(
    parent: ViewGroup,
    val itemBinding: RecyclerItemPersonalCategoryBinding =
        RecyclerItemPersonalCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) : RecyclerView.ViewHolder(itemBinding.root)
