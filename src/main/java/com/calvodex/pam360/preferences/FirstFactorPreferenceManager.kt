/*
 * FirstFactor delegate whose default is always LOCAL; annotations on the property are not
 * consulted.
 */
package com.calvodex.pam360.preferences

import com.calvodex.pam360.data.model.FirstFactor
import kotlin.reflect.KProperty
import com.google.gson.Gson as JsonConverter

class FirstFactorPreferenceManager(gson: JsonConverter) : AnyPreferenceManager<FirstFactor>(gson) {
    override fun getDefaultValue(property: KProperty<*>): FirstFactor {
        return FirstFactor.LOCAL
    }
}
