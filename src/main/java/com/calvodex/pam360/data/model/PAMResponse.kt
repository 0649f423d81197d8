package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * The vault server's reply: {"operation": {"name", "result": {"status", "message", "statusCode"},
 * "Details", "totalRows"}}. Status words ("Success", "Failed") are read as booleans by GsonUtil.
 */
@Keep
class PAMResponse<T>(
    @SerializedName("operation")
    val operation: Operation<T>?
) : BaseResponse() {

    @Keep
    class Operation<T>(
        @SerializedName("name")
        val name: String,
        @SerializedName("result")
        val result: Result?,
        @SerializedName("Details")
        val details: T?,
        @SerializedName("totalRows")
        val totalRows: Int = 0
    )

    @Keep
    class Result(
        @SerializedName("status")
        val status: Boolean,
        @SerializedName("message")
        val message: String,
        @SerializedName("statusCode")
        val statusCode: Int?
    )
}
