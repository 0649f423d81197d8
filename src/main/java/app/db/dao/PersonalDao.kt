package app.db.dao

/** The DAO of the personal-password tables. */
interface PersonalDao
