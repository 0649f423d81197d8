package app.spinner

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.coroutine.ItemClickCallback
import app.util2.getPrimaryContainerColor

class SpinnerAdapter(val clickListener: ItemClickCallback) : RecyclerView.Adapter<SpinnerViewHolder>() {

    /**
     * Index into items, 0 by default, so the first item shows as selected unless the caller sets
     * it. An index outside items selects nothing.
     */
    var selectedPosition: Int = 0
    /**
     * Assigning a new list does not notify the adapter. Set it before attaching to the
     * RecyclerView, as the fragment does.
     */
    var items: List<String> = emptyList()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SpinnerViewHolder, position: Int) {
        val string = items[position]
        val isSelected = position == selectedPosition
        val binding = holder.binding

        // Create a StateListDrawable to set the background color based on selection state
        val stateListDrawable = StateListDrawable()
        // Order matters: StateListDrawable uses the first matching state, so the empty catch-all
        // set must be added after state_selected. An alpha of 125 out of 255 is about half
        // opacity.
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            ColorDrawable(holder.itemView.context.getPrimaryContainerColor()).apply { alpha = 125 }
        )
        stateListDrawable.addState(
            intArrayOf(),
            ColorDrawable(Color.TRANSPARENT)
        )

        // Set the background color to the binding's root view
        binding.root.background = stateListDrawable

        binding.textView.text = string

        // Apply highlight if selected
        binding.textView.isSelected = isSelected
        binding.root.isSelected = isSelected // Also apply to the root view if needed

        binding.root.setOnClickListener {
            // The position is read when the click happens rather than captured at bind time, so it
            // stays correct after moves. It is NO_POSITION (-1) while the holder is being removed.
            clickListener.onItemClicked(holder, holder.bindingAdapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpinnerViewHolder {
        return SpinnerViewHolder(this, parent)
    }
}
