/*
 * Runs one of four suspend actions chosen by caseIndex, each casting subject, firstArg, secondArg
 * or the argument to the types it needs. The actions are a toast about a category switch, a batch
 * update of NonFatalStats rows, storing a passphrase in preference data, and copying a stream into
 * a file. The result depends on the case: Unit for the toast and the copy, the DAO for the row
 * update, and immutable PreferenceData for the preferences case. Arguments of other types fail
 * with ClassCastException.
 */
package app.telnovan

import android.util.Log
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.zoho.apptics.core.AppticsDB
import db.DebugLogger
import app.crash.ZennonixCrashTracker
import app.crash.NonFatalStatsDao
import fb.SqlPlaceholders
import h6.PreferenceKeyFactory
import h6.PreferenceKeys
import app.util2.showShortToast
import w5.PreferenceData
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class PersonalSuspendAction(
    private val caseIndex: Int,
    private val subject: Any?,
    private val firstArg: Any?,
    private val secondArg: Any?
) : suspend (Any?) -> Any? {

    /* Cases 1 and 2 work on the value they are invoked with, the others on the captured subject */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(argument: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val fragment: PersonalAccountsFragment = subject as PersonalAccountsFragment
                val selectedCategory: TelnoVanDetails = firstArg as TelnoVanDetails
                val defaultCategory: TelnoVanDetails = secondArg as TelnoVanDetails
                // Without an attached context no toast is shown, and the action still returns
                // Unit.
                fragment.context?.let { context ->
                    context.showShortToast(
                        fragment.getString(
                            R.string.search_filter_switch_when_not_available_in_offline_mode_prompt,
                            selectedCategory.name,
                            defaultCategory.name
                        )
                    )
                }

                Unit
            }
            1 -> {
                val database: AppticsDB = argument as AppticsDB
                val dao: NonFatalStatsDao = database.L()
                val categoryIds: List<Int?> = firstArg as ArrayList<Int?>
                val tracker: ZennonixCrashTracker = secondArg as ZennonixCrashTracker
                val timestamp: Long = tracker.lastNonFatalRowId.get()
                val roomDatabase: RoomDatabase = dao.database

                /* Decrements the retry count of the given rows and stamps the attempt time */
                roomDatabase.assertNotSuspendingTransaction()
                val builder = StringBuilder()
                // retryCount goes down by one but never below zero: 3 becomes 2, and 0 stays 0.
                builder.append("UPDATE NonFatalStats SET retryCount = CASE WHEN retryCount > 0 THEN retryCount - 1 ELSE 0 END, lastAttemptTimestamp =?  WHERE rowId IN (")
                SqlPlaceholders.append(categoryIds.size, builder)
                val statement: SupportSQLiteStatement = roomDatabase.compileStatement(builder.append(")").toString())
                statement.bindLong(1, timestamp)
                // Parameter 1 holds the timestamp, so the ids bind from 2 onward: for ids [5, 7,
                // 9], parameters 2, 3 and 4 get 5, 7 and 9.
                var index = 2
                for (rowId in categoryIds) {
                    // A null id is bound as NULL, and in SQL rowId IN (NULL) matches no row, so
                    // null entries change nothing.
                    if (rowId == null) {
                        statement.bindNull(index)
                    } else {
                        statement.bindLong(index, rowId.toLong())
                    }
                    index++
                }
                // setTransactionSuccessful is reached only if executeUpdateDelete does not throw,
                // so a failed update is rolled back when endTransaction runs.
                roomDatabase.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    roomDatabase.setTransactionSuccessful()
                } finally {
                    roomDatabase.endTransaction()
                }

                val message = "ZennonixCrashTracker - Reset attempts for rows: $categoryIds"
                // The message is logged only while debug logging is enabled.
                if (DebugLogger.isEnabled()) {
                    Log.d("Zennonix Debug", message, null)
                }

                dao
            }
            2 -> {
                val preferences: PreferenceData = argument as PreferenceData
                val editablePreferences: PreferenceData = preferences.toMutable()
                val categoryId: String = firstArg as String
                val passphrase: String = secondArg as String

                val storedIdsKey = PreferenceKeys.storedIdsKey
                // A missing set counts as empty. Adding an id that is already present leaves the
                // set unchanged, but the passphrase stored under that id is still overwritten.
                val storedIds = preferences.get(storedIdsKey)
                editablePreferences.set(storedIdsKey, (storedIds ?: emptySet()) + categoryId)
                // Each id gets its own key, built from the shared prefix and the id.
                val valueKey = PreferenceKeyFactory.telnoVanId(PreferenceKeys.valueKeyPrefix, categoryId)
                editablePreferences.put(valueKey, passphrase)

                editablePreferences.toImmutable()
            }
            else -> {
                val outputStream: FileOutputStream =
                    FileOutputStream(subject as File)

                val inputStream: InputStream = firstArg as InputStream
                val buffer: ByteArray = secondArg as ByteArray
                try {
                    // read returns -1 at the end of the stream, which ends the loop; a zero-length
                    // buffer makes read return 0, so nothing is copied.
                    var length: Int = inputStream.read(buffer)
                    while (length > 0) {
                        outputStream.write(buffer, 0, length)
                        length = inputStream.read(buffer)
                    }
                } finally {
                    // The nested finally closes the output even when closing the input throws.
                    try {
                        inputStream.close()
                    } finally {
                        outputStream.close()
                    }
                }

                Unit
            }
        }
    }
}
