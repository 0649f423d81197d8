package telnovan

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import databinding.RecyclerItemAccountBinding

/**
 * The rows of a personal category's accounts or of a personal search: the name and a favourite
 * star; a tap opens the account ([openAccountsDetails]), the star marks it ([updateFav] with its id).
 */
class PersonalAccountsAdapter(
    val openAccountsDetails: (PersonalAccountDetails) -> Unit,
    val updateFav: (String, Boolean) -> Unit
) : PagedListAdapter<PersonalAccountDetails, PersonalAccountsAdapter.AccountViewHolder>(DIFF) {

    class AccountViewHolder(val binding: RecyclerItemAccountBinding) : RecyclerView.ViewHolder(binding.root)

    /** The category's fields, which name the accounts' values. */
    var defaultFields: List<TelnoVanDefaultField> = emptyList()
    var customFields: List<TelnoVanCustomField> = emptyList()

    /** The differ, as the accounts' observer submits to it. */
    val differ: h7.ObserverRegistry get() = h7.ObserverRegistry(this)

    /** A row's tap, under the name that the click holder reads. */
    val onItemClick: (PersonalAccountDetails) -> Unit get() = openAccountsDetails

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AccountViewHolder(RecyclerItemAccountBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account = getItem(position) ?: return
        with(holder.binding) {
            accountName.text = account.sortField
            root.setOnClickListener { onItemClick(account) }
            favouriteStar.setOnCheckedChangeListener(null)
            favouriteStar.isChecked = account.isFavourite
            favouriteStar.setOnCheckedChangeListener { _, checked -> updateFav(account.id, checked) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<PersonalAccountDetails>() {
            override fun areItemsTheSame(oldItem: PersonalAccountDetails, newItem: PersonalAccountDetails) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: PersonalAccountDetails, newItem: PersonalAccountDetails) = oldItem == newItem
        }
    }
}
