package app.telnovan

import androidx.lifecycle.LiveData

/** The parts of a personal listing that PersonalAccountsViewModel's mapped sources follow. */
class AccountsListing(
    val accounts: LiveData<Any?>,
    val categories: LiveData<Any?>,
    val favourites: LiveData<Any?>,
    val searchResults: LiveData<Any?>,
    val results: LiveData<Any?>
)
