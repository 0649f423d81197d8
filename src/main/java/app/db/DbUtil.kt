package app.db

import com.calvodex.pam360.preferences.LoginPreferences

/** What the database's converters and migrations read of the signed-in user. */
class DbUtil(val userSession: LoginPreferences)
