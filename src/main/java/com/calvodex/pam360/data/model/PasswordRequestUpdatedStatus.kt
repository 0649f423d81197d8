/*
 * Carries only the nested STATUS object of a request and uses a new StatusInfo when that key is
 * absent.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class PasswordRequestUpdatedStatus(

    @a_2
    @c_2("STATUS")
    val statusInfo: StatusInfo = StatusInfo()
)
