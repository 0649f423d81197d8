package com.calvodex.pam360.core.database

import androidx.room.RoomDatabase
import app.db.dao.IgnoreDao
import app.db.dao.OrgDetailDao
import app.db.dao.PersonalDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun getPersonalDao(): PersonalDao
    abstract fun getOfflineDao(): IgnoreDao
    abstract fun orgDetailDao(): OrgDetailDao

    /** The personal tables' DAO, under the name that the personal lists' footers read. */
    fun offlinePersonalDao(): PersonalDao = getPersonalDao()

    /** The offline cache's DAO, under the name that the resource download calls. */
    fun offlineDao(): IgnoreDao = getOfflineDao()

    /** The offline cache's DAO, under the name that the personal accounts read. */
    @get:JvmName("offlineDaoProperty")
    val offlineDao: IgnoreDao get() = getOfflineDao()

    companion object {
        /**
         * Volatile so an instance written on one thread is seen by readers on other threads.
         */
        @Volatile
        var instance: AppDatabase? = null
    }
}
