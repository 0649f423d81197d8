package statement

import android.database.Cursor

/** A page's cursor read through statement-style getters. */
class CursorSQLiteStatement(val cursor: Cursor) {
    fun getText(index: Int): String = cursor.getString(index)
}
