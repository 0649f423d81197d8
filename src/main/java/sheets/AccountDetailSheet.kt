package sheets

/** The account details sheet, under the name that the accounts list imports. */
typealias AccountDetailSheet = app.listeners.AccountDetailsBottomSheet
