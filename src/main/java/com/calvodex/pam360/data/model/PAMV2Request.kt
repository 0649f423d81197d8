package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The INPUT_DATA envelope of the REST v1 calls: {"operation": {"details": model}}. */
@Keep
data class PAMV2Request<T>(@Expose @SerializedName("operation") val operation: RequestOperation<T>) {
    @Keep
    data class RequestOperation<T>(@Expose @SerializedName("details") val details: T)
}
