/*
 * Pairs an organisation name with optional general settings, and defaults let either JSON key be
 * absent.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import kotlinx.serialization.Serializable

@Keep
@Serializable
data class OrgGeneralSettings(
    val orgName: String = "",
    val settings: GeneralSettingsResponse? = null
)
