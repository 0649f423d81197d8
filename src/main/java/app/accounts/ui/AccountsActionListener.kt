package app.accounts.ui

/** The accounts list as its rows reach it: a row's star marks or unmarks its account as favourite. */
interface AccountsActionListener {
    fun setAccountFavourite(position: Int, isFav: Boolean)
}
