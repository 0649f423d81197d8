package app.listeners

/** The sheet's password state, under the name that the reveal sets. */
typealias PasswordState = AccountDetailsBottomSheet.State
