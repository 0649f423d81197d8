/*
 * Downloads resources for offline use as a WorkManager background job. A ResourceFilter arrives as
 * JSON in the input data, doWorkCoroutine pages through the matching ResourceService call, and
 * storeOfflineResources turns each page into Room rows written in one DAO call. The paging loop
 * writes the fields progress and total, and showDownloadNotification reads them: it shows an
 * ongoing foreground progress notification with a cancel action, and at 100 percent it switches to
 * a completion notification. A resource-limit error from the server makes the loop retry the same
 * page, with the batch limit chosen for restricted mode.
 */
package com.calvodex.pam360.workers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.data.db.FavouriteMapper
import com.calvodex.pam360.data.db.OfflineAccountCustomFieldDetail
import com.calvodex.pam360.data.db.OfflineAccountDetail
import com.calvodex.pam360.data.db.OfflinePasswordDetail
import com.calvodex.pam360.data.db.OfflineResourceCustomFieldDetail
import com.calvodex.pam360.data.db.OfflineResourceDetail
import com.calvodex.pam360.data.db.ResourceMapper
import com.calvodex.pam360.data.db.SecureData
import com.calvodex.pam360.data.model.OfflineResourceResponse
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.OrganizationPreferences
import com.calvodex.pam360.preferences.ServerPreferences
import com.calvodex.pam360.util.PamConstants
import util.ResourceFilter
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.PamNotificationManager
import notification.filterNameRes
import service.ResourceService

/**
 * Input-data key whose value is the JSON of a ResourceFilter, not a display name; doWorkCoroutine
 * reads it and deserializes it with GsonUtil.
 */
private const val KEY_FILTER_NAME = "filterName"

/**
 * Hilt builds this worker: WorkManager supplies the Context and WorkerParameters as assisted
 * arguments, and the dependency graph supplies the rest.
 */
@HiltWorker
class ResourceDownloader @AssistedInject constructor(
        @Assisted private val context: Context,
        @Assisted workerParameters: WorkerParameters,
        private val resourceService: ResourceService,
        private val appDatabase: AppDatabase,
        private val pamNotificationManager: PamNotificationManager,
        private val organizationPreferences: OrganizationPreferences,
        private val serverPreferences: ServerPreferences,
        private val gsonUtil: GsonUtil
) :
        CoroutineWorker(context, workerParameters) {

    /**
     * Set at the start of doWorkCoroutine. showDownloadNotification reads it to choose the title
     * and notification id, and falls back to defaultGroupName while it is null.
     */
    private var resourceFilter: ResourceFilter? = null
    private var resourceGroupName: String? = null
    /**
     * Must be assigned before the first showDownloadNotification call, because that method
     * dereferences it with !! whenever resourceFilter is null.
     */
    private var defaultGroupName: String? = null
    /**
     * Shared by the paging loop and showDownloadNotification. total starts at 1 so the first
     * notification computes 0 / 1 = 0 percent, not a division by zero.
     */
    private var progress = 0
    private var total = 1

    /**
     * Runs on Dispatchers.IO because every service call below uses the blocking Retrofit
     * execute().
     */
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            return@withContext doWorkCoroutine()
        }
    }

    private suspend fun doWorkCoroutine(): Result {
        // Once set, this stays true for the rest of the run, so every later page also requests the
        // restricted limit.
        var restrictBatchSize = false
        loop@ while (true) {
            var startIndex = 0
            // The stored value is JSON, and deserialization runs on Dispatchers.Default. The
            // result may be null, and that case is handled before any request is made.
            val filterName = inputData.getString(KEY_FILTER_NAME)
            resourceFilter = withContext(Dispatchers.Default) {
                gsonUtil.deserializeFromJson(filterName, ResourceFilter::class.java)
            }
            resourceFilter?.let {
                resourceGroupName = context.getString(it.filterNameRes)
            }
            // The app name is the fallback label and notification key when no filter could be
            // read.
            defaultGroupName = context.getString(R.string.app_name_pam)

            // Shown before any request, with progress 0, so the notification starts as an
            // indeterminate bar and the worker becomes a foreground task.
            showDownloadNotification()

            val filter = resourceFilter
            // Without a filter there is nothing to page through, so the worker fails without
            // making a network call.
            if (filter == null) return Result.failure()
            // Both loops carry the label loop, and Kotlin resolves continue@loop to the innermost
            // one. A limit error therefore restarts this inner loop at the same startIndex.
            loop@ while (true) {
                // Recomputed on each pass, so the retry that follows a limit error already uses
                // the restricted batch size.
                val limit = PamConstants.getResourceAvailabilityLimit(!restrictBatchSize)
                when (filter) {
                    is ResourceFilter.Favourite -> {
                        // Favourites use their own endpoint but share the paging and retry logic
                        // of the other branches.
                        val response = resourceService.getFavourites(startIndex, limit).execute()
                        if (response.isSuccessful) {
                            response.body()?.let {
                                // total and startIndex come from the server's listInfo and replace
                                // the local counter. The next request then starts one past the
                                // index the server reported.
                                total = it.listInfo.rowCount
                                startIndex = it.listInfo.startIndex
                                withContext(Dispatchers.Default) {
                                    // Favourites map rows under fetchInputData with no type
                                    // fallback, so fetchInputData must be non-null here or the !!
                                    // inside storeOfflineResources throws.
                                    val storedCount = storeOfflineResources(
                                            this@ResourceDownloader,
                                            it.resources,
                                            resourceFilter?.fetchInputData,
                                            null
                                    )
                                    // progress counts the resources kept so far: the page's last row, plus one.
                                    progress = startIndex + 1
                                }
                                // Refreshes the bar after each stored page, using the progress
                                // value that was just set.
                                showDownloadNotification()
                            }
                        } else {
                            // The error body is compared as a plain string against the server's
                            // resource-limit message.
                            val message = response.errorBody()?.string()
                            if (PamConstants.ERROR_RESOURCE_LIMIT_REACHED == message) {
                                restrictBatchSize = true
                                // The page is retried at the same startIndex, and nothing is
                                // counted as stored.
                                continue@loop
                            }
                            // Any other error after the first page ends the job as a success,
                            // keeping the pages already stored. An error on the first page is a
                            // failure.
                            if (startIndex > 0) return Result.success()
                            return Result.failure()
                        }
                    }

                    is ResourceFilter.Department, is ResourceFilter.Owner ->
                    {
                        // Department and Owner filters both call the unfiltered resource list.
                        // Mapper rows are keyed by fetchInputData, which again must be non-null.
                        val response = resourceService.getResources(startIndex, limit).execute()
                        if (response.isSuccessful) {
                            response.body()?.let {
                                total = it.listInfo.rowCount
                                startIndex = it.listInfo.startIndex
                                withContext(Dispatchers.Default) {
                                    val storedCount = storeOfflineResources(
                                            this@ResourceDownloader,
                                            it.resources,
                                            resourceFilter?.fetchInputData,
                                            null
                                    )
                                    progress = startIndex + 1
                                }
                                showDownloadNotification()
                            }
                        } else {
                            val message = response.errorBody()?.string()
                            if (PamConstants.ERROR_RESOURCE_LIMIT_REACHED == message) {
                                restrictBatchSize = true
                                continue@loop
                            }
                            if (startIndex > 0) return Result.success()
                            return Result.failure()
                        }
                    }

                    is ResourceFilter.Tab ->
                    {
                        // The tab name goes to the server, but mapper rows are keyed by the
                        // tabName echoed back in listInfo, not by filter.tabName.
                        val response = resourceService.getResources(
                                startIndex,
                                limit,
                                filter.tabName
                        ).execute()
                        if (response.isSuccessful) {
                            response.body()?.let {
                                total = it.listInfo.rowCount
                                startIndex = it.listInfo.startIndex
                                withContext(Dispatchers.Default) {
                                    val storedCount = storeOfflineResources(
                                            this@ResourceDownloader,
                                            it.resources,
                                            it.listInfo.tabName,
                                            null
                                    )
                                    progress = startIndex + 1
                                }
                                showDownloadNotification()
                            }
                        } else {
                            val message = response.errorBody()?.string()
                            if (PamConstants.ERROR_RESOURCE_LIMIT_REACHED == message) {
                                restrictBatchSize = true
                                continue@loop
                            }
                            if (startIndex > 0) return Result.success()
                            return Result.failure()
                        }
                    }

                    is ResourceFilter.Total -> {
                        // The Total filter sends a fixed filter value and keys every mapper row
                        // with TOTAL_RESOURCES_GROUPING_KEY.
                        val response = resourceService.getResources(
                                startIndex,
                                limit,
                                PamConstants.VALUE_TOTAL_RESOURCES_GROUP_FILTER_BY
                        ).execute()
                        if (response.isSuccessful) {
                            response.body()?.let {
                                total = it.listInfo.rowCount
                                startIndex = it.listInfo.startIndex
                                withContext(Dispatchers.Default) {
                                    val storedCount = storeOfflineResources(
                                            this@ResourceDownloader,
                                            it.resources,
                                            PamConstants.TOTAL_RESOURCES_GROUPING_KEY,
                                            null
                                    )
                                    progress = startIndex + 1
                                }
                                showDownloadNotification()
                            }
                        } else {
                            val message = response.errorBody()?.string()
                            if (PamConstants.ERROR_RESOURCE_LIMIT_REACHED == message) {
                                restrictBatchSize = true
                                continue@loop
                            }
                            if (startIndex > 0) return Result.success()
                            return Result.failure()
                        }
                    }
                    is ResourceFilter.Resource ->
                    {
                        // Both type and subtype go to the server. Mapper rows use the subtype when
                        // it is non-null and otherwise the type.
                        val response = resourceService.getResources(startIndex, limit, filter.resourceType, filter.resourceSubType).execute()
                        if(response.isSuccessful){
                            response.body()?.let {
                                total = it.listInfo.rowCount
                                startIndex = it.listInfo.startIndex
                                withContext(Dispatchers.Default){
                                    val storedCount = storeOfflineResources(this@ResourceDownloader, it.resources, filter.resourceSubType, filter.resourceType)
                                    progress = startIndex + 1
                                }
                            }
                            // Unlike the other branches, this refresh sits outside the let block,
                            // so it runs after any successful response, even one with no body.
                            showDownloadNotification()
                        }else{
                            val message = response.errorBody()?.string()
                            if (PamConstants.ERROR_RESOURCE_LIMIT_REACHED == message) {
                                restrictBatchSize = true
                                continue@loop
                            }
                            if (startIndex > 0) return Result.success()
                            return Result.failure()
                        }
                    }
                }
                // Paging ends once the reported index reaches the last row. For example, with
                // total 250 and a reported index of 99, the next request starts at 100; a reported
                // index of 249 satisfies 249 >= 249, and the loop stops.
                if (startIndex >= (total - 1)) break
                startIndex++
            }
            // Reached only after the last page is stored. Every error path has already returned.
            return Result.success()
        }
    }

    /**
     * The failed flag turns the notification into a failure message; otherwise the percentage
     * decides between an ongoing progress notification and a finished one.
     */
    private suspend fun showDownloadNotification(
        failed: Boolean = false,
    ){

        // Float division keeps the fraction. For example, progress 100 of total 250 gives 0.4 ×
        // 100 = 40.
        val groupingPercentage = ((progress.toFloat() / total) * 100).toInt()

        // The id is derived from the filter's display name, or from the app name, so each filter
        // has its own notification slot.
        val notificationId = pamNotificationManager.notificationIdFor(resourceFilter?.let {
            context.getString(it.filterNameRes)
        }?: defaultGroupName!!)

        val name: String = resourceFilter.let {
            it?.let { resourceFilter ->
                context.getString(resourceFilter.filterNameRes)
            }
        }?: defaultGroupName!!

        // The WorkRequest UUID, which the cancel action uses to stop this particular job.
        val workerId = id

        with(pamNotificationManager) {
            
            // Builds the notification on a channel id given literally here; the let returns the
            // built Notification for the next step.
            val builder = NotificationCompat.Builder(context, "resource_download_notification_channel")
                    .let {
                        val info = context.getString(R.string.notification_manager_resource_notification_info, name)
                        it.setContentTitle(info)
                        it.setContentInfo(info)
                        it.setSmallIcon(R.drawable.ic_notification)
                        // Later progress updates then replace the notification without sounding or
                        // vibrating again.
                        it.setOnlyAlertOnce(true)
                        it.setColor(ResourcesCompat.getColor(context.resources, R.color.colorAccent, context.theme))
                        it.setNumber(0)
                        // The failure and finished cases both clear the progress bar; only the
                        // text differs.
                        if (failed) {
                            it.setContentTitle(context.getString(R.string.notification_manager_download_notification_failure_title))
                            it.setContentText(context.getString(R.string.notification_manager_resource_notification_failure_message, name))
                            it.setProgress(0, 0, false) //Clearing existing progress for task
                        } else if (groupingPercentage < 100) {
                            // At 0 percent the bar is indeterminate. From 1 to 99 percent it is a
                            // determinate bar out of 100.
                            it.setProgress(100, groupingPercentage, groupingPercentage == 0) //Updating progress for task
                        } else {
                            it.setContentTitle(context.getString(R.string.notification_manager_download_notification_finish_title))
                            it.setContentText(context.getString(R.string.notification_manager_resource_notification_complete_message, name))
                            it.setProgress(0, 0, false) //Clearing existing progress for task
                        }
                        // The cancel button appears only while the download is still running.
                        if (groupingPercentage < 100 && !failed) {
                            val cancelTitle = context.getString(R.string.cancel_button_text)
                            // WorkManager's cancel PendingIntent cancels this job by its id when
                            // the button is tapped.
                            val cancelPendingIntent = WorkManager.getInstance(context).createCancelPendingIntent(workerId)
                            it.addAction(NotificationCompat.Action(R.drawable.ic_close, cancelTitle, cancelPendingIntent))
                        }
                        it.build()
                    }
                    .let {
                        // Final notifications are posted directly and are skipped when
                        // POST_NOTIFICATIONS has not been granted. Progress notifications go
                        // through setForeground with the data-sync type.
                        if (failed || groupingPercentage == 100){
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                notificationManager.value.notify(notificationId, it)
                            }
                        }
                        else{
                            // The ongoing progress notification uses an id apart from the final status notification
                            setForeground(ForegroundInfo(notificationId * 999, it, FOREGROUND_SERVICE_TYPE_DATA_SYNC))
                        }
                    }
        }

    }

    /**
     * The companion is private, and its function takes the worker explicitly so it can reach the
     * worker's private DAO access and preferences.
     */
    private companion object {
        /**
         * Stores downloaded offline resources into Room DB, mapped to [filterName] or else [filterType],
         * returning the count of accounts inserted
         */
        private suspend fun storeOfflineResources(
                downloader: ResourceDownloader,
                resources: List<OfflineResourceResponse>?,
                filterName: String?,
                filterType: String?
        ): Int {
            // One list per table is collected so that the whole page can be written in a single
            // DAO call.
            val offlineResource = ArrayList<OfflineResourceDetail>()
            val offlineAccount = ArrayList<OfflineAccountDetail>()
            val offlineAccountPassword = ArrayList<OfflinePasswordDetail>()
            val offlineCustomField = ArrayList<OfflineResourceCustomFieldDetail>()
            val offlineAccountCustomField = ArrayList<OfflineAccountCustomFieldDetail>()
            val offlineFavourites = ArrayList<FavouriteMapper>()
            val offlineMapper = ArrayList<ResourceMapper>()
            // A null resource list leaves every list empty. The DAO is still called, and the
            // function returns 0.
            resources?.forEach { resource ->
                offlineResource.add(
                        OfflineResourceDetail(
                                resource.id,
                                resource.name,
                                resource.description,
                                resource.type,
                                resource.dnsName,
                                resource.passwordPolicy,
                                resource.department,
                                resource.location,
                                resource.url,
                                resource.owner
                        )
                )
                with(downloader){
                    // Each resource is tied to the current organization id and to the filter key.
                    // At least one of filterName and filterType must be non-null, or the !!
                    // throws.
                    offlineMapper.add(ResourceMapper(organizationPreferences.orgId,filterName?:filterType!!, resource.id))
                }
                // Custom field values are wrapped in SecureData before storage, as are account
                // field values and passwords below.
                resource.customFields?.forEach { customField ->
                    offlineCustomField.add(
                            OfflineResourceCustomFieldDetail(
                                    resource.id,
                                    customField.customFieldType,
                                    customField.customFieldColumnName,
                                    customField.customFieldLabel,
                                    SecureData(customField.customFieldValue)
                            )
                    )
                }
                // Each account gets a detail row and a password row, plus any favourite and
                // custom-field rows.
                resource.accounts.forEach { offlineAcc ->
                    offlineAccount.add(
                            OfflineAccountDetail(
                                    resource.id,
                                    offlineAcc.id,
                                    offlineAcc.name,
                                    offlineAcc.passwordStatus,
                                    offlineAcc.lastAccessedTime,
                                    offlineAcc.isTicketIdReqdAcw,
                                    offlineAcc.description,
                                    offlineAcc.lastModifiedTime,
                                    offlineAcc.isTicketIdReqdMandatory,
                                    offlineAcc.isTicketIdReqd,
                                    offlineAcc.isReasonRequired,
                                    offlineAcc.passwordId,
                                    offlineAcc.isFavourite,
                                    offlineAcc.autoLogOnStatus,
                                    offlineAcc.autoLogonList,
                                    offlineAcc.isTotpConfigured,
                                    offlineAcc.totpValidity
                            )
                    )
                    // A favourite row is added only for accounts the server marks as favourite,
                    // whichever filter is in use.
                    if (offlineAcc.isFavourite) {
                        offlineFavourites.add(FavouriteMapper(resource.id, offlineAcc.id))
                    }

                    offlineAcc.customFields?.forEach { customField ->
                        offlineAccountCustomField.add(
                                OfflineAccountCustomFieldDetail(
                                        offlineAcc.id,
                                        customField.customFieldType,
                                        customField.customFieldColumnName,
                                        customField.customFieldLabel,
                                        SecureData(customField.customFieldValue)
                                )
                        )
                    }
                    // Passwords are kept in their own table, keyed by account id and password id.
                    offlineAccountPassword.add(
                            OfflinePasswordDetail(
                                    offlineAcc.id,
                                    offlineAcc.passwordId,
                                    SecureData(offlineAcc.password)
                            )
                    )
                }
            }
            // All seven lists are handed over together. Any transaction or conflict handling is up
            // to addOfflineResource.
            downloader.appDatabase.offlineDao().addOfflineResource(
                    offlineResource,
                    offlineCustomField,
                    offlineAccount,
                    offlineAccountCustomField,
                    offlineAccountPassword,
                    offlineMapper,
                    offlineFavourites
            )
            // Returns the number of accounts, not resources. For example, 3 resources holding 7
            // accounts return 7.
            return offlineAccount.size
        }

    }
}
