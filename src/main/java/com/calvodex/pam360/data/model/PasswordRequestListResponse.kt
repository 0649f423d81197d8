/*
 * Wraps a list of password requests together with the requester's name, full name and user ID,
 * read from JSON keys that contain spaces.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * A missing PASSWORDREQUESTLIST key leaves an empty list.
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
