/*
 * Supplies NEVER as the skip-passphrase period whenever nothing is stored yet; reading and writing
 * are inherited from AnyPreferenceManager.
 */
package com.calvodex.pam360.preferences

import com.google.gson.Gson
import com.calvodex.pam360.util.SkipPassphrasePeriod
import kotlin.reflect.KProperty

class SkipPassphrasePeriodPreferenceManager(gson: Gson): AnyPreferenceManager<SkipPassphrasePeriod>(gson) {

    override fun getDefaultValue(property: KProperty<*>): SkipPassphrasePeriod {
        return SkipPassphrasePeriod.NEVER
    }

}
