package app.util

import android.content.Context

/** Clears the app's default shared preferences (the named, encrypted stores are left as they are). */
fun Context.clearSharedPrefs() {
    getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE).edit().clear().apply()
}
