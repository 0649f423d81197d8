package viewmodels

/** The accounts list's activity-scoped view model, under the name that the resource details sheet reads. */
typealias AccountsViewModel = app.accounts.ui.AccountsListViewModel
