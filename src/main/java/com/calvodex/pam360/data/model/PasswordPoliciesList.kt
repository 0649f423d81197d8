package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The password policies that the organisation offers, by name. */
@Keep
data class PasswordPoliciesList(@Expose @SerializedName("POLICIES") val policies: List<String> = emptyList())
