package fc

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.calvodex.pam360.workers.Auditer

/** Records a remote-session audit (start or end) through the audit worker, which sends it at once (I6). */
internal fun enqueueRemoteSessionAudit(context: Context, auditName: String, resourceName: String?, accountName: String?) {
    val request = OneTimeWorkRequestBuilder<Auditer>().addTag("tag_auditer").setInputData(
        workDataOf(
            "audit_name" to auditName,
            "audit_reason" to "",
            "audit_resource_name" to resourceName.orEmpty(),
            "audit_account_name" to accountName.orEmpty(),
            "audit_operated_time" to System.currentTimeMillis().toString()
        )
    ).build()
    WorkManager.getInstance(context).enqueue(request)
}
