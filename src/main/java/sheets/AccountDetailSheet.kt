package sheets

/** The account details sheet (C7), under the name that the accounts list imports. */
typealias AccountDetailSheet = app.listeners.AccountDetailsBottomSheet
