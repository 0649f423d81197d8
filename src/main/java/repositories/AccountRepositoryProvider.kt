package repositories

/** The maker of the accounts repositories, under the name that the resource details sheet injects. */
typealias AccountRepositoryProvider = app.repository.AccountsRepositoryFactory
