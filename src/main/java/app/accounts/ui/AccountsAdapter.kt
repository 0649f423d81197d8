/*
 * Binds paged AccountMeta items to rows and reports each row's tap and star toggle to the
 * listener. The diff callback lets the paging list redraw only the rows that changed.
 */
package app.accounts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.data.model.AccountMeta
import databinding.RecyclerItemAccountBinding

/** The rows of a resource's accounts: the name and a favourite star. */
class AccountsAdapter(private val listener: AccountsActionListener) :
    PagedListAdapter<AccountMeta, AccountsAdapter.AccountViewHolder>(DIFF) {

    class AccountViewHolder(val binding: RecyclerItemAccountBinding) : RecyclerView.ViewHolder(binding.root)

    /** Whether the rows are a search's, which the footer words differently. */
    var isSearch = false

    /** The differ as the screen reads it. */
    val e: h7.c_2 get() = h7.c_2(currentList)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AccountViewHolder(RecyclerItemAccountBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        // A null item, which is a paging placeholder, leaves the row's views unchanged.
        val account = getItem(position) ?: return
        holder.binding.accountName.text = account.accountName
        holder.binding.root.setOnClickListener { listener.openAccountDetails(account) }
        // The old listener is removed before isChecked is set, so filling a recycled row does not
        // report a toggle for it.
        holder.binding.favouriteStar.setOnCheckedChangeListener(null)
        holder.binding.favouriteStar.isChecked = account.isFavourite
        // The position is read when the star changes rather than when the row is bound, so it
        // matches the row's place after items shift.
        holder.binding.favouriteStar.setOnCheckedChangeListener { _, checked ->
            listener.setAccountFavourite(holder.bindingAdapterPosition, checked)
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<AccountMeta>() {
            // Two items are the same account when their accountId matches; AccountMeta's equals
            // then decides whether the row is redrawn.
            override fun areItemsTheSame(oldItem: AccountMeta, newItem: AccountMeta) = oldItem.accountId == newItem.accountId

            override fun areContentsTheSame(oldItem: AccountMeta, newItem: AccountMeta) = oldItem == newItem
        }
    }
}
