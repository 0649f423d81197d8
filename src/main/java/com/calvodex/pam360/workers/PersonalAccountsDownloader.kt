/*
 * Downloads one personal-accounts category for offline use as a background job. doWork reads the
 * category from the input data and stores its field definitions through saveCategoryFields. It
 * then pages through the accounts with fetchAccounts, storing each page through saveAccounts,
 * until downloadedCount reaches the totalRows the server reports. saveCategoryFields must run
 * first because it sets sortField, which every saved account row carries. Every failure ends in a
 * failure result carrying DOWNLOAD_FAILURE_MESSAGE, after a failed-state notification.
 */
package com.calvodex.pam360.workers

import android.content.Context
import android.content.pm.ServiceInfo
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.data.db.SecureData
import com.calvodex.pam360.data.model.OfflinePersonalAccountDetails
import com.calvodex.pam360.data.model.TelnoVanAccountsResponse
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.preferences.PersonalPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import util.PamNotificationManager
import app.util2.ProductVersionCompat
import oc.buildErrorMessage
import oc.deriveKey
import sa.ApiResponse
import app.api.PersonalApi as PersonalService

/**
 * Hilt supplies context and workerParameters through assisted injection, and the remaining
 * dependencies come from the graph.
 */
@HiltWorker
class PersonalAccountsDownloader @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted workerParameters: WorkerParameters,
    private val personalService: PersonalService,
    private val appDatabase: AppDatabase,
    private val pamNotificationManager: PamNotificationManager,
    private val personalPreferences: PersonalPreferences,
    private val serverPreferences: ServerPreferences,
    private val productVersionCompat: ProductVersionCompat
) : CoroutineWorker(context, workerParameters) {

    /*
     * Downloader configuration
     * */
    private var limit = 50

    /*
     * Category details
     * */
    private lateinit var categoryId: String
    private lateinit var categoryName: String
    /**
     * Kept when the input has no CATEGORY_IS_DEFAULT entry or holds a non-Boolean value under that
     * key.
     */
    private var isDefaultCategory = true
    private lateinit var categoryIcon: String
    /**
     * Holds the name of the first default field. saveCategoryFields sets it and saveAccounts reads
     * it, so it must be set before any page is saved.
     */
    private lateinit var sortField: String

    /*
     * Download Stats
     * */
    private var totalRows = 1
    /**
     * totalRows starts at 1 so the loop in doWork runs at least once, and the first successful
     * page replaces it with the server's count. downloadedCount doubles as the offset of the next
     * page.
     */
    private var downloadedCount = 0

    override suspend fun doWork(): Result {
        val input = inputData
        // A missing name, id or icon makes !! throw before the try block, so that exception leaves
        // doWork instead of becoming a failure result.
        categoryName = input.getString("CATEGORY_NAME")!!
        categoryId = input.getString("CATEGORY_ID")!!
        categoryIcon = input.getString("CATEGORY_ICON")!!
        isDefaultCategory =
            input.keyValueMap["CATEGORY_IS_DEFAULT"] as? Boolean ?: true

        // Puts the worker in the foreground at 0 percent (0 of the initial 1 row) before any
        // network call.
        showProgressNotification(false)
        return try {
            if (!saveCategoryFields()) {
                showProgressNotification(true)
                // A failed field fetch gives no message, so the failure data carries null.
                return Result.failure(workDataOf("DOWNLOAD_FAILURE_MESSAGE" to null))
            }

            // With limit 50 and totalRows 120, pages start at offsets 0, 50 and 100, and the loop
            // ends once downloadedCount reaches 120.
            while (downloadedCount < totalRows) {
                // The passphrase is derived again for every page request.
                val passphrase = deriveKey(
                    personalPreferences.personalPassphrase,
                    productVersionCompat.version()
                )
                when (val result = personalService.fetchAccounts(
                    passphrase,
                    categoryId,
                    "accounts",
                    downloadedCount,
                    limit,
                    null
                )) {
                    is ApiResponse.Success -> {
                        // totalRows is refreshed from each page, so a changed count on the server
                        // moves the loop's end.
                        totalRows = result.data.totalRows
                        // saveAccounts returns how many rows it stored, which advances the offset
                        // for the next request.
                        downloadedCount += saveAccounts(result.data)
                        showProgressNotification(false)
                    }
                    is ApiResponse.Failure -> {
                        val errorMessage = result.message
                        showProgressNotification(true)
                        return Result.failure(
                            workDataOf("DOWNLOAD_FAILURE_MESSAGE" to errorMessage)
                        )
                    }
                    is ApiResponse.Error -> {
                        val errorMessage = result.message
                        showProgressNotification(true)
                        return Result.failure(
                            workDataOf("DOWNLOAD_FAILURE_MESSAGE" to errorMessage)
                        )
                    }
                }
            }
            Result.success()
        } catch (e: Exception) {
            // Any exception thrown in the try block, whether from the calls or the database,
            // becomes a readable message tagged with the server build number.
            val errorMessage = e.buildErrorMessage(
                context,
                serverPreferences.buildNumber,
                "personal accounts download"
            )
            showProgressNotification(true)
            Result.failure(
                workDataOf("DOWNLOAD_FAILURE_MESSAGE" to errorMessage)
            )
        }
    }

    /**
     * Turns each account object of a page into a row keyed by the current category. The row keeps
     * the whole object as text in SecureData, next to the id, tags and favourite flag read from
     * it, and uses sortField as its sort key.
     */
    private suspend fun saveAccounts(accounts: TelnoVanAccountsResponse): Int {
        val accountList = accounts.accounts.list.map {
            val accountId = it.getString("ACCOUNTID")
            val tags = it.getString("TAGS")
            val isFavourite = it.getBoolean("IS_FAVOURITE")
            val secureData = SecureData(it.toString())
            OfflinePersonalAccountDetails(
                categoryId,
                accountId,
                tags,
                isFavourite,
                secureData,
                sortField
            )
        }
        // The whole page is stored in one insert call.
        appDatabase.offlineDao.insertPersonalAccounts(accountList)
        return accountList.size
    }

    private suspend fun showProgressNotification(isFailed: Boolean) {
        // For example, 100 of 250 rows gives 40; a category without accounts is done at once.
        val percentage = if (totalRows == 0) 100 else ((downloadedCount.toFloat() / totalRows) * 100).toInt()
        val notificationId = pamNotificationManager.notificationId(categoryName)
        val notification = pamNotificationManager.getPersonalAccountsDownloadNotification(
            categoryName,
            id,
            isFailed,
            percentage
        )
        // Only an unfinished, non-failed download goes through setForeground. A finished or failed
        // one is posted directly under notificationId.
        if (!isFailed && percentage != 100) {
            // An ongoing download keeps the worker in the foreground
            setForeground(
                ForegroundInfo(
                    notificationId * 999,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            )
        } else {
            pamNotificationManager.showNotification(notificationId, notification)
        }
    }

    /**
     * Fetches the category's default and custom field definitions, numbers their priorities, and
     * stores the category with both field lists. It returns false for any non-success response, so
     * doWork fails without a message.
     */
    private suspend fun saveCategoryFields(): Boolean {
        val passphrase = deriveKey(
            personalPreferences.personalPassphrase,
            productVersionCompat.version()
        )
        return when (val result = personalService.fetchCategoryFields(passphrase, categoryId)) {
            is ApiResponse.Success -> {
                var priorityLevel = 1
                val defaultFields = result.data.defaultFields.map {
                    it.categoryId = categoryId
                    it.priority = priorityLevel++
                    it
                }
                // Custom fields get their own sequence from 1, so three default and two custom
                // fields get priorities 1, 2, 3 and 1, 2.
                priorityLevel = 1
                val customFields = result.data.customFields.list.map {
                    it.categoryId = categoryId
                    it.priority = priorityLevel++
                    it
                }
                // An empty default-field list makes first() throw, and doWork's catch turns that
                // into a failure result.
                sortField = defaultFields.first().name
                val category = listOf(
                    TelnoVanDetails(
                        categoryIcon,
                        categoryId,
                        categoryName,
                        isDefaultCategory
                    )
                )
                // These writes run only once both field lists are built, so a failed fetch writes
                // nothing.
                appDatabase.offlineDao.insertPersonalCategories(category)
                appDatabase.offlineDao.insertTelnoVanDefaultFields(defaultFields)
                appDatabase.offlineDao.insertTelnoVanCustomFields(customFields)
                true
            }
            else -> {
                false
            }
        }
    }
}
