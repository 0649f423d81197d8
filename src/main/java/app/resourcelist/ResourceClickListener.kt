package app.resourcelist

/** A resource row's tap, under the name that the enterprise search page implements. */
typealias ResourceClickListener = resourcelist.ResourceListCallbacks
