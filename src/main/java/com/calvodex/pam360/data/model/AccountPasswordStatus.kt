/*
 * Pairs a raw status string with its PasswordStatus value.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

/**
 * Has no Gson annotations, and its defaults give an empty raw string with NONE.
 */
@Keep
data class AccountPasswordStatus(
    val raw: String = "",
    val status: PasswordStatus = PasswordStatus.NONE
)
