package app.accounts.ui

/** The accounts list as its rows reach it: a row's star marks or unmarks its account as favourite, a tap opens it. */
interface AccountsActionListener {
    fun setAccountFavourite(position: Int, isFav: Boolean)

    /** A row's tap: the account's details. */
    fun openAccountDetails(account: com.calvodex.pam360.data.model.AccountMeta)
}
