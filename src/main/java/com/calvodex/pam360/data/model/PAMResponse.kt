package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import base.BaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The vault server's reply: {"operation": {"name", "result": {"status", "message", "statusCode"},
 * "Details", "totalRows"}}. Status words ("Success", "Failed") are read as booleans by GsonUtil.
 */
@Keep
class PAMResponse<T>(
    @Expose @SerializedName("operation")
    val operation: Operation<T>?
) : BaseResponse() {

    @Keep
    class Operation<T>(
        @Expose @SerializedName("name")
        val name: String,
        @Expose @SerializedName("result")
        val result: Result?,
        @Expose @SerializedName("Details")
        val details: T?,
        @Expose @SerializedName("totalRows")
        val totalRows: Int = 0
    )

    @Keep
    class Result(
        @Expose @SerializedName("status")
        val status: Boolean,
        @Expose @SerializedName("message")
        val message: String,
        @Expose @SerializedName("statusCode")
        val statusCode: Int?
    )
}
