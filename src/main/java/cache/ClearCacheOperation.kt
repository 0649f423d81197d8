package cache

import app.db.dao.IgnoreDao

/**
 * Database work on the offline cache, in the form of the app's merged operations: [kind] picks the
 * body. Kind 0 empties the cache.
 */
class ClearCacheOperation(private val offlineDao: IgnoreDao, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> offlineDao.clearOfflineCache()
            else -> throw IllegalArgumentException("no case $kind")
        }
    }
}
