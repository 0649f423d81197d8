package com.calvodex.pam360.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.data.model.ServerResponse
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
        val offlineDao = appDatabase.offlineDao()
        val audits = offlineDao.getAllAudits()
        // With nothing queued, the worker succeeds without a network call.
        return if (audits.isEmpty()) Result.success()
        else {
            // The whole queue is sent as one JSON array.
            val auditsInJsonString = gsonUtil.toJson(audits)
            when (loginService.sendAudits(auditsInJsonString)) {
                is ServerResponse.Success -> {
                    // Rows are deleted only after the server accepts them. On Error the worker
                    // retries and keeps them; any other response fails and keeps them.
                    appDatabase.offlineDao().deleteAll()
                    Result.success()
                }
                is ServerResponse.Error -> Result.retry()
                else -> Result.failure()
            }
        }
    }
}
