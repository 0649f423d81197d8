/*
 * Long preference delegate whose only addition is taking its default from the property's
 * getDefaultLong.
 */
package com.calvodex.pam360.preferences

import kotlin.reflect.KProperty
import com.google.gson.Gson as n_2

class LongPreferenceManager(gson: n_2) : AnyPreferenceManager<Long>(gson) {
    override fun getDefaultValue(property: KProperty<*>): Long =
        property.getDefaultLong()
}
