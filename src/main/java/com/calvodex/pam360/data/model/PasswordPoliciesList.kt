package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The password policies that the organisation offers. */
@Keep
data class PasswordPoliciesList(@Expose @SerializedName("POLICIES") val policies: List<PasswordPolicy> = emptyList())

/** A password policy by name; one of them is the organisation's default. */
@Keep
data class PasswordPolicy(
    @Expose @SerializedName("POLICYNAME") val policyName: String,
    @Expose @SerializedName("ISDEFAULT") val defaultPolicy: Boolean = false
)
