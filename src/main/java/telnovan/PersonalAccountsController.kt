package telnovan

/** The accounts of a personal category, under the name that the shared holders cast it to. */
typealias PersonalAccountsController = app.telnovan.TelnoVanFragment
