package app.reload

import app.listeners.AccountDetailsBottomSheet

/** The account sheet's reload: its details refresh. */
class ReloadUiEventListener(private val sheet: AccountDetailsBottomSheet) : () -> Unit {
    override fun invoke() = sheet.getViewModel().refreshAccountDetails()
}
