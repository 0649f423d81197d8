package app.db.dao

import androidx.room.RoomDatabase

/** The personal tables' DAO, written in the place of the one Room's compiler makes. */
class PersonalDao_Impl(private val database: RoomDatabase) : PersonalDao
