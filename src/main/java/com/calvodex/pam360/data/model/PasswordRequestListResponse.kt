package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import q9.a_2
import q9.c_2

/**
 * Every field defaults, so the list starts empty when none is given.
 */
@Keep
data class PasswordRequestListResponse(

    @a_2
    @c_2("PASSWORDREQUESTLIST")
    val passwordRequestList: List<PasswordRequest> = emptyList(),

    @a_2
    @c_2("REQUESTED BY")
    val requesterName: String = "",

    @a_2
    @c_2("REQUESTED BY FULLNAME")
    val requesterFullName: String = "",

    @a_2
    @c_2("REQUESTER USERID")
    val requesterId: String = ""

)
