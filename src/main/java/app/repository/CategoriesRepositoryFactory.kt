package app.repository

/** The personal categories' repository maker, under the name that the personal search's view model imports. */
typealias CategoriesRepositoryFactory = di.CategoriesRepositoryFactory
