package app.resourcelist

/** The resource rows, under the name that the enterprise search page lists its results with. */
typealias ResourceGroupsAdapter = resourcelist.ResourceAdapter
