/*
 * Saves the signed-in user's details through an EntityInserter, run in a writable Room
 * transaction. A delete adapter is created lazily on first access.
 */
package app.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import com.calvodex.pam360.data.model.UserDetails

public class ResourceDaoImpl(
    public val database: RoomDatabase
) {
    public val __deleteAdapterOfResource: Any? by lazy(LazyAdapterProvider(database, 2))

    public val inserter: EntityInserter

    init {
        inserter = EntityInserter(this, 7)
    }

    /** Keeps the signed-in user (one row per user id). */
    public suspend fun insert(userDetails: UserDetails) {
        performSuspending(this.database, false, true) { inserter.insert(it, userDetails) }
    }
}
