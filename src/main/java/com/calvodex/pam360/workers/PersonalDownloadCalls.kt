package com.calvodex.pam360.workers

import app.api.PersonalApi
import sa.ApiResponse

/** A page of a category's accounts, as the personal download reads it. */
internal suspend fun PersonalApi.fetchAccounts(passphrase: String, categoryId: String, destination: String, startIndex: Int, limit: Int, query: String?) =
    ApiResponse.of(getTelnoVanAccounts(passphrase, categoryId, destination, startIndex, limit, query))

/** A category's field layout, as the personal download reads it. */
internal suspend fun PersonalApi.fetchCategoryFields(passphrase: String, categoryId: String) =
    ApiResponse.of(getTelnoVanFields(passphrase, categoryId))
