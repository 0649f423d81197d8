package h7

import androidx.paging.PagedList
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import telnovan.PersonalAccountsAdapter

/** The personal accounts' differ, under the name that their observer reads: a new page list, with what runs once it shows. */
class ObserverRegistry(private val adapter: PersonalAccountsAdapter) {
    @Suppress("UNCHECKED_CAST")
    fun submitData(data: Any?, commitCallback: Runnable) = adapter.submitList(data as PagedList<PersonalAccountDetails>?, commitCallback)
}
