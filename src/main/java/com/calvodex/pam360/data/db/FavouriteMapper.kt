package com.calvodex.pam360.data.db

import androidx.annotation.Keep

/** A favourite account of a resource kept for offline use (table favourite_accounts). */
@Keep
data class FavouriteMapper(val resourceId: String, val accountId: String)
