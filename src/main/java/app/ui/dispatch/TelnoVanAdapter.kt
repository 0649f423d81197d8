/*
 * Shows a list of categories and marks the one the adapter was built with. Each bound row gets a
 * background that is tinted only while the row is selected, and is marked selected when its item
 * equals selectedCategory. A click on a row goes through ClickDispatcher with kind 0, which passes
 * the item to itemClickListener.
 */
package app.ui.dispatch

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ViewGroup
import app.branding.ServerApiHelper
import app.files.FileUtil
import app.lists.TelnoVanViewHolder
import app.personal.categories.PersonalCategoriesAdapter
import app.telnovan.ItemSelectedCallback
import app.recycler.RecyclerViewHolder
import app.util2.getPrimaryContainerColor
import com.calvodex.pam360.data.model.TelnoVanDetails

class TelnoVanAdapter(
    networkUtil: ServerApiHelper,
    fileUtil: FileUtil,
    val itemClickListener: ItemSelectedCallback,
    val selectedCategory: TelnoVanDetails?
) : PersonalCategoriesAdapter(networkUtil, itemClickListener, fileUtil) {

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // A position with no item returns early, so the holder keeps whatever it showed from its
        // last binding.
        val item = getItem(position) ?: return
        val categoryViewHolder = holder as TelnoVanViewHolder
        val itemBinding = categoryViewHolder.itemBinding
        // Tinted background while selected, transparent otherwise
        val stateListDrawable = StateListDrawable()
        // An alpha of 125 out of 255 gives the primary container colour at about half opacity.
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            ColorDrawable(itemBinding.root.context.getPrimaryContainerColor()).apply {
                alpha = 125
            }
        )
        // The empty state set matches every state, so it must be added after the selected entry,
        // because StateListDrawable uses the first entry that matches.
        stateListDrawable.addState(
            IntArray(0),
            ColorDrawable(Color.TRANSPARENT)
        )
        itemBinding.root.background = stateListDrawable
        // The comparison uses TelnoVanDetails equality, so a null selectedCategory leaves every
        // row unselected.
        val isSelected = item == selectedCategory
        itemBinding.root.isSelected = isSelected
        itemBinding.nameText.isSelected = isSelected
        itemBinding.nameText.text = item.name
        // A new dispatcher is made on each bind, so the click always carries the item bound at
        // this position.
        itemBinding.root.setOnClickListener(ClickDispatcher(0, this, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerViewHolder {
        return TelnoVanViewHolder(parent)
    }
}
