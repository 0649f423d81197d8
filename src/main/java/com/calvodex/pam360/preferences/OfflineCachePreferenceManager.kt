/*
 * Boolean preference delegate that clears the offline cache in the background when the value is
 * switched from true to false.
 */
package com.calvodex.pam360.preferences

import cache.ClearCacheOperation
import com.calvodex.pam360.core.database.AppDatabase
import dbutil.RoomTransactionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.reflect.KProperty
import com.google.gson.Gson as n_2

class OfflineCachePreferenceManager(val appDatabase: AppDatabase?, gson: n_2) :
    BooleanPreferenceManager(gson) {

    override fun setValue(thisRef: BasePreference, property: KProperty<*>, value: Boolean) {
        // Only a change from true to false starts clearing; writing false over false, or writing
        // true, does not.
        val oldValue = getValue(thisRef, property)
        if (oldValue && !value) {
            // Clears the cached data when the preference is switched off
            CoroutineScope(Dispatchers.IO).launch {
                // If the database or its DAO is null, clearing is skipped.
                appDatabase?.getOfflineDao()?.let { offlineDao ->
                    RoomTransactionHelper.execute(offlineDao.database, ClearCacheOperation(offlineDao, 0))
                }
            }
        }
        // The value is stored without waiting for the launched job, so the flag may already read
        // false before the cache is empty.
        super.setValue(thisRef, property, value)
    }
}
