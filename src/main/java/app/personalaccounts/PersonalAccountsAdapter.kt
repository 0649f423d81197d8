package app.personalaccounts

/** The personal accounts' rows, under the name that the click holder imports. */
typealias PersonalAccountsAdapter = telnovan.PersonalAccountsAdapter
