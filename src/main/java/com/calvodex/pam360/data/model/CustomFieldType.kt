/*
 * Lists custom field kinds. Each @SerializedName gives the exact capitalized text Gson matches, so
 * other spellings map to no constant.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class CustomFieldType {
    @SerializedName("Character")
    CHARACTER,

    @SerializedName("Numeric")
    NUMERIC,

    @SerializedName("Password")
    PASSWORD,

    @SerializedName("Date")
    DATE,

    @SerializedName("File")
    FILE,
}
