/*
 * Turns a raw password status string into an AccountPasswordStatus that holds both the raw string
 * and the parsed PasswordStatus, parsed with the given context and the language of the current
 * user session from dbUtil.
 */
package app.accountstatus

import android.content.Context
import app.db.DbUtil
import app.util2.parsePasswordStatus
import com.calvodex.pam360.data.model.PasswordStatus
import com.calvodex.pam360.data.model.AccountPasswordStatus

class AccountPasswordStatusFactory(
    val context: Context,
    val dbUtil: DbUtil
) {
    fun buildAccountPasswordStatus(passwordStatus: String) : AccountPasswordStatus {
        val accountPasswordStatus = PasswordStatus
            .parsePasswordStatus(
                context,
                rawString = passwordStatus,
                dbUtil.userSession.userLanguage
            )

        return AccountPasswordStatus(passwordStatus, accountPasswordStatus)
    }
}
