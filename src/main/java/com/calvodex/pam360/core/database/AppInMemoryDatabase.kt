/*
 * Declares the in-memory database's four DAOs and exposes some of them under extra names for
 * callers. clearInMemoryTables empties data through three of those DAOs, one suspend call after
 * another.
 */
package com.calvodex.pam360.core.database

import androidx.room.RoomDatabase
import app.db.dao.AccountDaoImpl
import app.db.dao.CategoryDaoImpl
import app.db.dao.DeleteAllDao
import app.db.dao.ResourceDaoImpl

abstract class AppInMemoryDatabase : RoomDatabase() {
    abstract fun getSyncDao(): AccountDaoImpl
    abstract fun getInMemoryDao(): DeleteAllDao
    abstract fun getResourceDao(): CategoryDaoImpl
    abstract fun getMapperDao(): ResourceDaoImpl

    /** The DAOs under the names that the lists' footers read them by. */
    fun accountDao() = getInMemoryDao()
    fun personalDao() = getSyncDao()

    @get:JvmName("syncDaoProperty")
    val syncDao: AccountDaoImpl get() = getSyncDao()
    fun resourceDao() = getResourceDao()

    /**
     * Each deletion finishes before the next starts, and nothing catches failures, so one thrown
     * error skips the remaining calls.
     */
    suspend fun clearInMemoryTables() {
        getInMemoryDao().deleteAll()
        getSyncDao().deleteAll()
        getResourceDao().apply {
            deleteAllResources()
            deleteAllCategories()
            clearAll()
        }
    }
}
