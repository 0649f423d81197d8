package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The INPUT_DATA envelope of a request: {"operation": {"Details": model}}. */
@Keep
data class PAMRequest<T>(@Expose @SerializedName("operation") val operation: RequestOperation<T>) {
    @Keep
    data class RequestOperation<T>(@Expose @SerializedName("Details") val details: T)
}
