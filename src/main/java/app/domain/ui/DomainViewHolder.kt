/*
 * Holds one domain row and gives it a background that tints the row while it is in the selected
 * state and leaves it transparent otherwise.
 */
package app.domain.ui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.ViewGroup

import loginbinding.RecyclerItemDomainBinding
import app.util2.getPrimaryContainerColor

import androidx.recyclerview.widget.RecyclerView

class DomainViewHolder private constructor(
    val binding: RecyclerItemDomainBinding,
) : RecyclerView.ViewHolder(binding.root) {

    constructor(parent: ViewGroup) : this(
        inflateBinding(parent)
    )

    init {
        val context = binding.root.context
        // Selected items get a translucent primary container color, others stay transparent.
        val drawable = StateListDrawable()
        // A state list uses the first entry that matches, so the selected entry must be added
        // before the empty-state entry, which matches every state; an alpha of 125 out of 255
        // makes the tint about half opaque.
        drawable.addState(
            intArrayOf(android.R.attr.state_selected),
            ColorDrawable(context.getPrimaryContainerColor()).apply { alpha = 125 },
        )
        drawable.addState(intArrayOf(), ColorDrawable(0))
        binding.root.background = drawable
    }

    companion object {
        private fun inflateBinding(parent: ViewGroup): RecyclerItemDomainBinding {
            val inflater = LayoutInflater.from(parent.context)
            return RecyclerItemDomainBinding.inflate(inflater, parent, false)
        }
    }
}
