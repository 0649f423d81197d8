/*
 * Wraps one nullable string under the key resourceGroupCreation, annotated for both Gson and
 * kotlinx.serialization.
 */
package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

@Keep
@Serializable
data class ResourceGroupManagement(
    @a_2
    @c_2("resourceGroupCreation")
    val resourceGroupCreation: String?
)
