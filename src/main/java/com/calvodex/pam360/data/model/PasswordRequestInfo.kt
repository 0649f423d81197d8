/*
 * Pairs a password ID with a requested ID under the JSON keys PASSWDID and REQUESTEDID, both empty
 * by default.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class PasswordRequestInfo(

    @a_2
    @c_2("PASSWDID")
    var passwordId : String = "",

    @a_2
    @c_2("REQUESTEDID")
    var requestedId : String = ""

)
