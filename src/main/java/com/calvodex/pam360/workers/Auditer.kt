/*
 * Background job that records one audit event described by its input data. doWork maps audit_name
 * to an AuditType and takes the reason either from the type or from audit_reason. RDP session
 * start and end events are sent straight to the server. Every other type is stored in the local
 * offline table for a later upload. Both paths build an OfflineAudit from the login and
 * organisation preferences plus the optional resource, account and time values.
 */
package com.calvodex.pam360.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.calvodex.pam360.core.database.AppDatabase
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.data.model.AuditType
import app.result.ApiError
import app.result.SuccessResult
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.LoginPreferences
import com.calvodex.pam360.preferences.OrganizationPreferences
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.api.AuthApi as LoginService

class Auditer @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParameters: WorkerParameters,
    private val loginPreferences: LoginPreferences,
    private val organizationPreferences: OrganizationPreferences,
    private val appDatabase: AppDatabase,
    private val loginService: LoginService,
    private val gsonUtil: GsonUtil
) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        // A missing audit_name throws here, so the input must always carry it.
        val auditName = inputData.getString("audit_name")!!
        // Only these six exact names are recognised; any other name maps to null, and the trailing
        // !! throws.
        val auditType = when (auditName) {
            "LOGIN" -> AuditType.LOGIN
            "LOGOUT" -> AuditType.LOGOUT
            "PASSWORD_RETRIEVED" -> AuditType.PASSWORD_RETRIEVED
            "RDP_SESSION_START" -> AuditType.RDP_SESSION_START
            "RDP_SESSION_END" -> AuditType.RDP_SESSION_END
            "FILE_RETRIEVED" -> AuditType.FILE_RETRIEVED
            else -> null
        }!!
        // For LOGIN and LOGOUT the reason comes from the type itself. For PASSWORD_RETRIEVED,
        // FILE_RETRIEVED and both RDP types, audit_reason must be present, or !! throws.
        val reason = when (auditType) {
            AuditType.PASSWORD_MODIFIED -> auditType.getReason()
            AuditType.PASSWORD_APPROVED -> auditType.getReason()
            AuditType.LOGOUT -> auditType.getReason()
            AuditType.LOGIN -> auditType.getReason()
            else -> inputData.getString("audit_reason")!!
        }
        val ticketId = inputData.getString("audit_ticket_id")
        val resourceName = inputData.getString("audit_resource_name")
        val accountName = inputData.getString("audit_account_name")
        val operatedTime = inputData.getString("audit_operated_time")
        // RDP events take the upload path, which does not take the ticket id.
        return if (auditType == AuditType.RDP_SESSION_START || auditType == AuditType.RDP_SESSION_END) {
            uploadAudit(auditType, reason, resourceName, accountName, operatedTime)
        } else {
            saveAudit(auditType, reason, resourceName, accountName, ticketId, operatedTime)
        }
    }

    private suspend fun saveAudit(
        auditType: AuditType,
        reason: String,
        resourceName: String?,
        accountName: String?,
        ticketId: String?,
        operatedTime: String?,
    ): Result {
        val audit = OfflineAudit(
            loginPreferences.userFullName,
            loginPreferences.userLoginName,
            loginPreferences.userId,
            organizationPreferences.orgId,
            auditType.auditType,
            auditType.operationType,
            reason
        )
        audit.resourceName = resourceName
        audit.accountName = accountName
        audit.ticketId = ticketId
        // Without an input time, operatedTime keeps whatever value OfflineAudit starts with.
        if (operatedTime != null) audit.operatedTime = operatedTime

        // Any exception from the insert asks WorkManager to run the whole job again later.
        return try {
            appDatabase.getOfflineDao().insertAudit(audit)
            Result.success()
        } catch (error: Exception) {
            Result.retry()
        }
    }

    private suspend fun uploadAudit(
        auditType: AuditType,
        reason: String,
        resourceName: String?,
        accountName: String?,
        operatedTime: String?
    ): Result {
        val audit = OfflineAudit(
            loginPreferences.userFullName,
            loginPreferences.userLoginName,
            loginPreferences.userId,
            organizationPreferences.orgId,
            auditType.auditType,
            auditType.operationType,
            "${reason}${resourceName?:"-"}"
        )
        audit.resourceName=resourceName
        audit.accountName=accountName
        if (operatedTime != null) audit.operatedTime = operatedTime
        // The single audit is wrapped in a list so that the JSON has the same array shape that
        // AuditSyncWorker sends.
        val audits = arrayListOf<OfflineAudit>().apply {
            add(audit)
        }
        val auditsInJsonString = gsonUtil.getGson().toJson(audits)
        // Every non-success outcome is retried, because this path stores nothing locally and the
        // event exists only in this job until the upload succeeds.
        return when (loginService.addOfflineAudit(auditsInJsonString)) {
            is SuccessResult<*> -> Result.success()
            else -> Result.retry()
        }
    }
}
