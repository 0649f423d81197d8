/*
 * Backs AppDatabase with concrete DAOs and the Room wiring they need. Each DAO is built once, on
 * first request, bound to this database, and handed out by the getters. The invalidation tracker
 * watches fifteen tables, so observers of any of them hear about writes. The open delegate handles
 * opening and starts that tracker, and clearAllTables empties the tables named in the delegate's
 * TABLE_NAMES. No auto-migrations are declared, and the type-converter map tells Room which
 * converter classes each DAO needs.
 */
package com.calvodex.pam360.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass
import app.accountstatus.AccountPasswordStatusFactory
import app.accountstatus.PersonalTypeConverters
import app.db.dao.IgnoreDao
import app.db.dao.IgnoreDao_Impl
import app.db.dao.OrgDetailDao
import app.db.dao.OrgDetailDao_Impl
import app.db.dao.PersonalDao
import app.db.dao.PersonalDao_Impl

@Suppress("UNCHECKED_CAST")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls still share one DAO instance.
   */
  private val _personalDao: Lazy<PersonalDao> = lazy {
    PersonalDao_Impl(this)
  }

  private val _offlineDao: Lazy<IgnoreDao> = lazy {
    IgnoreDao_Impl(this)
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap =
        mutableMapOf<String, String>()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    // Room reports changes only for the tables named here, so a query on a table left off this
    // list would not be refreshed after writes.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "organizations",
        "offline_resources", "offline_resources_custom_fields", "offline_accounts",
        "offline_accounts_custom_fields", "offline_passwords", "resource_group_resources",
        "favourite_accounts", "audit", "offline_resource_groups", "resource_group_sub_groups",
        "personal_categories", "personal_category_default_fields",
        "personal_category_custom_fields", "personal_accounts")
  }

  public override fun createOpenDelegate(): RoomOpenDelegate {
    // The callback passes the opened connection to internalInitInvalidationTracker, so change
    // tracking starts once the database is open.
    return AppDatabaseOpenDelegate { internalInitInvalidationTracker(it) }
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations = mutableListOf<Migration>()
    return _autoMigrations
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = LinkedHashMap<KClass<*>, List<KClass<*>>>()
    // IgnoreDao needs no converters, while PersonalDao needs both listed classes available when
    // Room builds it.
    _typeConvertersMap[IgnoreDao::class] = emptyList()

    _typeConvertersMap[PersonalDao::class] =
        listOf(AccountPasswordStatusFactory::class, PersonalTypeConverters::class)

    return _typeConvertersMap
  }

  public override fun getPersonalDao(): PersonalDao = _personalDao.value

  public override fun getOfflineDao(): IgnoreDao = _offlineDao.value

  private val _orgDetailDao: Lazy<OrgDetailDao> = lazy {
    OrgDetailDao_Impl(this)
  }

  public override fun orgDetailDao(): OrgDetailDao = _orgDetailDao.value

  public override fun clearAllTables() {
    // Here true is performClear's foreign-key flag, so Room accounts for foreign-key constraints
    // while deleting the delegate's tables.
    super.performClear(true, *AppDatabaseOpenDelegate.TABLE_NAMES.toTypedArray())
  }
}
