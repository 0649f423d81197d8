/*
 * Lists the units a validity period can be given in, with their labels. from matches names
 * case-insensitively, so "days" gives DAYS and null gives null.
 */
package com.calvodex.pam360.util

import androidx.annotation.Keep
import com.calvodex.pam360.R

@Keep
enum class ValidityType(val displayNameRes:Int) {
    DAYS(R.string.create_kmp_fragment_validity_type_days_label),
    HOURS(R.string.create_kmp_fragment_validity_type_hours_label),
    MINUTES(R.string.create_kmp_fragment_validity_type_minutes_label),
    ;

    companion object {
        fun from(value:String?) = entries.find { validityType ->  validityType.name.equals(value,true) }
    }
}
