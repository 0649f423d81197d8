package app.retry

import app.listeners.AccountDetailsBottomSheet

/** The account sheet's retry: its details load again. */
class RetryUiEventListener(private val sheet: AccountDetailsBottomSheet) : () -> Unit {
    override fun invoke() = sheet.getViewModel().fetchAccountDetails()
}
