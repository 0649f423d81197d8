package w5

import androidx.datastore.preferences.core.Preferences

/** A preferences key under its short name; a key holds any type and is found by its name. */
class d_2(name: String) {
    @Suppress("UNCHECKED_CAST")
    val key = androidx.datastore.preferences.core.stringPreferencesKey(name) as Preferences.Key<Any>
}
