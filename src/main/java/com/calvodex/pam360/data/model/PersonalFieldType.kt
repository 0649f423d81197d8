/*
 * Maps the field-type strings in JSON to Kotlin constants when Gson reads or writes them.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
enum class PersonalFieldType {
    @c_2("Character")
    CHARACTER,

    @c_2("Numeric")
    NUMERIC,

    @c_2("Password")
    PASSWORD,

    @c_2("Date")
    DATE,

    @c_2("TOTP")
    TOTP,

    /**
     * With no annotation, Gson matches this constant by its own name.
     */
    NOTHING,
}
