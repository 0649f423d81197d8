/*
 * Takes a missing string preference's default from the property itself through getDefaultString;
 * storage is inherited.
 */
package com.calvodex.pam360.preferences

import com.google.gson.Gson
import kotlin.reflect.KProperty

class StringPreferenceManager(gson: Gson): AnyPreferenceManager<String>(gson) {

    override fun getDefaultValue(property: KProperty<*>): String {
        return property.getDefaultString()
    }

}
