package ac

/** The personal account form under the name that the personal area opens it by. */
typealias AddAccountFragment = app.formvalidation.PersonalAccountsAddFragment
