/*
 * Looks up a named column in the statement's cursor; an unknown name throws.
 */
package util

import statement.CursorSQLiteStatement

fun getColumnIndexOrThrow(statement: CursorSQLiteStatement, name: String): Int = statement.cursor.getColumnIndexOrThrow(name)
