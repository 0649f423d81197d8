package com.calvodex.pam360.data.model

import androidx.annotation.Keep

/** An access request's status: the server's text, what it means, and who approved it. */
@Keep
data class StatusInfo(
    val raw: String = "",
    val status: PasswordRequestStatus = PasswordRequestStatus.UNKNOWN,
    val approvedBy: String? = null
)
