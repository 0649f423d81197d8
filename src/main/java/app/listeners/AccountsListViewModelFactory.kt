package app.listeners

/** The factory of the accounts list's activity-scoped view model, under the name that the account sheet uses. */
typealias AccountsListViewModelFactory = certificate.ui.ViewModelFactory
