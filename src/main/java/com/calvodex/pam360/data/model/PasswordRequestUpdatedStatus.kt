package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import q9.a_2
import q9.c_2

/**
 * Holds only a status, under the same key as PasswordRequest.statusInfo.
 */
@Keep
data class PasswordRequestUpdatedStatus(

    @a_2
    @c_2("STATUS")
    val statusInfo: StatusInfo = StatusInfo()
)
