package app.data

/** The signed-in session's store, under the name that the account sheet holds it by. */
typealias SessionStore = com.calvodex.pam360.preferences.LoginPreferences
