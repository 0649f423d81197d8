/*
 * Background job that uploads every locally stored offline audit row in one request and then
 * removes the rows. It reads the rows through the offline DAO and serialises the list to JSON with
 * the shared Gson instance. It then maps the API outcome to a WorkManager result.
 */
package com.calvodex.pam360.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.calvodex.pam360.core.database.AppDatabase
import app.result.ApiError
import app.result.SuccessResult
import com.calvodex.pam360.data.util.GsonUtil
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.api.AuthApi as LoginService

class AuditSyncWorker @AssistedInject constructor(
    @Assisted context: Context, @Assisted workerParameters: WorkerParameters,
    private val loginService: LoginService,
    private val appDatabase: AppDatabase,
    private val gsonUtil: GsonUtil
) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val offlineDao = appDatabase.getOfflineDao()
        val audits = offlineDao.getAllAudits()
        // When nothing is stored, no request is made and the run counts as a success.
        return if (audits.isEmpty()) Result.success()
        else {
            // The whole list is sent as one JSON array, so all rows share a single request and a
            // single outcome.
            val auditsInJsonString = gsonUtil.getGson().toJson(audits)
            when (loginService.addOfflineAudit(auditsInJsonString)) {
                is SuccessResult<*> -> {
                    // The sent rows are deleted only after the server accepts them. On Error the
                    // worker retries and keeps them; any other response fails and keeps them.
                    appDatabase.getOfflineDao().deleteAudits(audits)
                    Result.success()
                }
                is ApiError -> Result.retry()
                else -> Result.failure()
            }
        }
    }
}
