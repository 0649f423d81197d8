package adapter

/** The search column sheet's list (E3), under the name that the sheet imports. */
typealias AdvancedSearchFilterAdapter = app.lists.DomainSearchAdapter
