/*
 * Lists the enterprise search's columns as single-choice rows and checks the one whose
 * searchColumn matches the current selection. Each row's tap goes through a ClickDispatcher of the
 * domain-filter kind. Rows count as the same item when their columns match, and their contents are
 * compared by equality. A change of selection redraws every row, because the check mark is not
 * part of any item.
 */
package app.lists

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.dispatch.ClickDispatcher
import domain.search.DomainAdvancedSearchFilter

/**
 * The enterprise search's columns: one row each, the chosen one checked; a tap hands the
 * column to [filterCallback] (ClickDispatcher 27).
 */
class DomainSearchAdapter(
    private var selectedFilter: DomainAdvancedSearchFilter,
    val filterCallback: (DomainAdvancedSearchFilter) -> Unit
) : ListAdapter<DomainAdvancedSearchFilter, DomainSearchAdapter.ColumnHolder>(diffCallback) {

    class ColumnHolder(val text: CheckedTextView) : RecyclerView.ViewHolder(text)

    /**
     * DiffUtil cannot see this change, since the selection lives outside the list items, so the
     * whole list is redrawn.
     */
    fun setFilter(filter: DomainAdvancedSearchFilter) {
        selectedFilter = filter
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ColumnHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
    )

    override fun onBindViewHolder(holder: ColumnHolder, position: Int) {
        val filter = getItem(position)
        holder.text.text = filter.searchColumnDisplayName
        // The rows are matched by column, not by object identity, so a selection taken from an
        // older copy of the list still checks the matching row.
        holder.text.isChecked = filter.searchColumn == selectedFilter.searchColumn
        holder.text.setOnClickListener(ClickDispatcher(ClickDispatcher.KIND_DOMAIN_FILTER, this, filter))
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<DomainAdvancedSearchFilter>() {
            // If two columns match but a display name differs, they count as the same row with
            // changed contents, so the row is rebound in place and not moved.
            override fun areItemsTheSame(oldItem: DomainAdvancedSearchFilter, newItem: DomainAdvancedSearchFilter) = oldItem.searchColumn == newItem.searchColumn
            override fun areContentsTheSame(oldItem: DomainAdvancedSearchFilter, newItem: DomainAdvancedSearchFilter) = oldItem == newItem
        }
    }
}
