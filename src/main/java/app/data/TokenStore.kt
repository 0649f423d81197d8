package app.data

/** The server's store, under the name that the account sheet holds it by. */
typealias TokenStore = com.calvodex.pam360.preferences.ServerPreferences
