package app.telnovan

/** The personal search's view model, under the name that its error step (NetworkStateUpdater) names. */
typealias PersonalCategoriesViewModel = PersonalAccountsViewModel
