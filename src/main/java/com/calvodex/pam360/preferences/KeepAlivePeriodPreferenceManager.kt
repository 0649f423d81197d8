/*
 * Supplies KeepAlivePeriod values to the shared preference manager, and every property falls back
 * to ONE_HOUR, whatever property is asked for.
 */
package com.calvodex.pam360.preferences

import com.calvodex.pam360.util.KeepAlivePeriod

import kotlin.reflect.KProperty

import com.google.gson.Gson as JsonMapper

/**
 * [AnyPreferenceManager] implementation for [KeepAlivePeriod]
 */

class KeepAlivePeriodPreferenceManager(gson: JsonMapper) : AnyPreferenceManager<KeepAlivePeriod>(gson) {
    override fun getDefaultValue(property: KProperty<*>): KeepAlivePeriod {
        return KeepAlivePeriod.ONE_HOUR
    }
}
