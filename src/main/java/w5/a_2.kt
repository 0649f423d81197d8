package w5

import androidx.datastore.preferences.core.Preferences

/** A widget's state (DataStore preferences) under its short name: [c] reads the value under a key. */
class a_2(val preferences: Preferences) {
    fun c(key: d_2): Any? = preferences[key.key]
}
