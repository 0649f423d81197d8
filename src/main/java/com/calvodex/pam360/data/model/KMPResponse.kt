/*
 * Holds the parsed JSON reply of a KMP operation: its name, a status and message, a row count and
 * a payload whose type the caller picks.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as JsonKey

import com.google.gson.annotations.Expose as SensitiveField

import base.BaseResponse

/**
 * Gson fills details as T only when it is handed the full parameterized type, such as a Retrofit
 * return type; otherwise it builds a map.
 */
@Keep
class KMPResponse<T>(
    @SensitiveField
    @JsonKey("name")
    val operationName: String,
    @SensitiveField
    @JsonKey("result")
    val result: Result,
    @SensitiveField
    @JsonKey("totalRows")
    val totalRows: Int,
    @SensitiveField
    @JsonKey("details")
    val details : T
): BaseResponse() {

    @Keep
    data class Result(
        @SensitiveField
        @JsonKey("status")
        val status: Boolean,
        @SensitiveField
        @JsonKey("message")
        val message: String
    )

}
