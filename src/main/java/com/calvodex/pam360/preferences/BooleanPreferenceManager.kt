/*
 * Boolean delegate whose default is the annotation's defaultBoolean, or false for an unannotated
 * property.
 */
package com.calvodex.pam360.preferences

import kotlin.reflect.KProperty
import com.google.gson.Gson as JsonConverter

open class BooleanPreferenceManager(gson: JsonConverter): AnyPreferenceManager<Boolean>(gson) {
    override fun getDefaultValue(property: KProperty<*>): Boolean {
        return property.getDefaultBoolean()
    }
}
