/*
 * Holds a passphrase status that Gson reads from the "PASSPHRASESTATUS" key: a configured flag
 * plus an Info constant.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class PersonalPassphraseInfo(

    @a_2
    @c_2(value = "PASSPHRASESTATUS")
    val status: Status
) {
    companion object {

    }

    @Keep
    data class Status(

        val isPassphraseConfigured: Boolean,

        val info: Info
    ) {
        @Keep
        enum class Info(val rawName: String) {
            NEED("PASSPHRASE_NEED"),

            NOT_NEED("PASSPHRASE_NOT_NEED"),

            NOT_SET("PASSPHRASE_NOT_SET")
        }
    }
}
