package fc

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.calvodex.pam360.workers.Auditer

/** Records an audit (a remote session's start or end; a password read offline) through the audit worker, which sends it at once. */
internal fun enqueueRemoteSessionAudit(context: Context, auditName: String, resourceName: String?, accountName: String?, reason: String? = null) {
    val request = OneTimeWorkRequestBuilder<Auditer>().addTag("tag_auditer").setInputData(
        workDataOf(
            "audit_name" to auditName,
            "audit_reason" to reason.orEmpty(),
            "audit_resource_name" to resourceName.orEmpty(),
            "audit_account_name" to accountName.orEmpty(),
            "audit_operated_time" to System.currentTimeMillis().toString()
        )
    ).build()
    WorkManager.getInstance(context).enqueue(request)
}
