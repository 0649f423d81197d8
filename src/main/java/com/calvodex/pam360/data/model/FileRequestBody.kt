/*
 * Builds the JSON body for a file request. The four ids are sent as given, and two more fields are
 * derived at construction from the column name, account id and build number.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

@Keep
data class FileRequestBody(
    @Expose
    @SerializedName("PASSWDID")
    val passwordId: String?,

    @Expose
    @SerializedName("ACCOUNTID")
    val accountId: String?,

    @Expose
    @SerializedName("RESOURCEID")
    val resourceId: String?,

    @Expose
    @SerializedName("CUSTOMFIELDCOLUMNNAME")
    val customFieldColumnName: String?,

    val serverBuildNumber: Int,
) {
    /**
     * A non-null column name gives "true" and null gives "false". On builds below 5000 these
     * become "TRUE" and "FALSE".
     */
    @Expose
    @SerializedName("ISCUSTOMFIELD")
    private val isCustomField = checkBuildForCase(customFieldColumnName?.let { "true" } ?: "false")

    /**
     * A column name with an account id gives ACCOUNT; any other case gives RESOURCE.
     */
    @Expose
    @SerializedName("CUSTOMFIELDTYPE")
    private val customFieldType = customFieldColumnName?.let { accountId?.let { "ACCOUNT" } ?: "RESOURCE" } ?: "RESOURCE"

    /**
     * For example, build 4999 turns "true" into "TRUE", while build 5000 keeps it.
     */
    private fun checkBuildForCase(text: String): String {
        return if (serverBuildNumber < 5000) {
            text.uppercase(Locale.ENGLISH)
        } else {
            text
        }
    }
}
