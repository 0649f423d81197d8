/*
 * Writes a batch of items on the given connection with one of CategoryDaoImpl's insert adapters,
 * chosen by actionId: 0 uses categoryWriter, 1 uses accountWriter, and any other value uses
 * tagWriter.
 */
package app.db.dao

import androidx.sqlite.SQLiteConnection

public class TransactionAction(
    public val dao: CategoryDaoImpl,
    public val items: ArrayList<Any>,
    public val actionId: Int
) : Function1<SQLiteConnection, Unit> {
    public override operator fun invoke(type: SQLiteConnection) {
        when (actionId) {
            0 -> {
                dao.categoryWriter.insert(type, items)
            }
            1 -> {
                dao.accountWriter.insert(type, items)
            }
            else -> {
                dao.tagWriter.insert(type, items)
            }
        }
    }
}
