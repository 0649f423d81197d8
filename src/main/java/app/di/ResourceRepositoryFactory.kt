package app.di

/** The resource repository's maker, under the name that the enterprise search imports. */
typealias ResourceRepositoryFactory = repository.ResourceRepositoryFactory
