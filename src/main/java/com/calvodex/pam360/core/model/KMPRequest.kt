/*
 * Wraps details in the nested operation and Details JSON shape that Gson writes.
 */
package com.calvodex.pam360.core.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** A key-management call's INPUT_DATA: {"operation":{"Details":...}}. */
@Keep
data class KMPRequest(@Expose @SerializedName("operation") val operation: Operation) {
    /**
     * Because details is typed Any, Gson writes the fields of its runtime type.
     */
    @Keep
    data class Operation(@Expose @SerializedName("Details") val details: Any)
}
