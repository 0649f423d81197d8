/*
 * Wraps a single string value that may be null.
 */
package com.calvodex.pam360.data.db

import androidx.annotation.Keep

@Keep
data class SecureData(
    val value: String?
)
