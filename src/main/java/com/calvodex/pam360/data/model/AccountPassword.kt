/*
 * Wraps the single "PASSWORD" value that a password lookup returns.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AccountPassword(
    @Expose
    @SerializedName("PASSWORD")
    val password: String
)
