package adapter

/** The search column sheet's list, under the name that the sheet imports. */
typealias AdvancedSearchFilterAdapter = app.lists.DomainSearchAdapter
