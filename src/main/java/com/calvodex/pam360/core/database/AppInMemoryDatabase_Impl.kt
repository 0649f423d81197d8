/*
 * Supplies the concrete in-memory database. Four DAOs are each created lazily on first use, bound
 * to this instance, and returned by the abstract getters. The invalidation tracker and
 * clearAllTables name the same nine tables, so writes to any of them notify observers and a full
 * clear covers all of them. The open delegate handles opening and starts the tracker. No
 * auto-migrations or specs are declared, and only ResourceDaoImpl is registered with a type
 * converter.
 */
package com.calvodex.pam360.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass
import app.accountstatus.AccountPasswordStatusFactory
import app.db.dao.AccountDaoImpl
import app.db.dao.CategoryDaoImpl
import app.db.dao.DeleteAllDao
import app.db.dao.ResourceDaoImpl

@Suppress("UNCHECKED_CAST")
public class AppInMemoryDatabase_Impl : AppInMemoryDatabase() {
  /**
   * Each DAO field is a synchronized lazy, so its DAO is created once, on the first getter call,
   * even when several threads ask at the same moment.
   */
  private val _inMemoryDao: Lazy<DeleteAllDao> = lazy {
    DeleteAllDao(this)
  }

  private val _resourceDao: Lazy<CategoryDaoImpl> = lazy {
    CategoryDaoImpl(this)
  }

  private val _mapperDao: Lazy<ResourceDaoImpl> = lazy {
    ResourceDaoImpl(this)
  }

  private val _syncDao: Lazy<AccountDaoImpl> = lazy {
    AccountDaoImpl(this)
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap =
        mutableMapOf<String, String>()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    // Observers of queries on any of these nine tables are told when that table changes.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "in_memory_account_metas",
        "in_memory_resource_metas", "in_memory_user", "in_memory_enterprise_resource_mapper",
        "in_memory_advanced_search_resource_mapper",
        "in_memory_resource_group_resource_mapper", "personal_categories", "personal_accounts",
        "advanced_search_personal_accounts")
  }

  public override fun createOpenDelegate(): RoomOpenDelegate {
    // The callback passes the opened connection to internalInitInvalidationTracker so change
    // tracking starts with the database.
    return AppInMemoryDatabaseOpenDelegate { internalInitInvalidationTracker(it) }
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
    _typeConvertersMap[AccountDaoImpl::class] = emptyList()

    _typeConvertersMap[CategoryDaoImpl::class] = emptyList()

    // ResourceDaoImpl's queries need AccountPasswordStatusFactory, and the other three DAOs map to
    // empty lists.
    _typeConvertersMap[ResourceDaoImpl::class] = listOf(AccountPasswordStatusFactory::class)

    _typeConvertersMap[DeleteAllDao::class] = emptyList()

    return _typeConvertersMap
  }

  public override fun getSyncDao(): AccountDaoImpl = _syncDao.value

  public override fun getInMemoryDao(): DeleteAllDao = _inMemoryDao.value

  public override fun getResourceDao(): CategoryDaoImpl = _resourceDao.value

  public override fun getMapperDao(): ResourceDaoImpl = _mapperDao.value

  public override fun clearAllTables() {
    // These names repeat the tracker's list, and the false passed below tells performClear there
    // are no foreign keys to handle while deleting.
    val tableNames = arrayOf("in_memory_account_metas", "in_memory_resource_metas",
        "in_memory_user", "in_memory_enterprise_resource_mapper",
        "in_memory_advanced_search_resource_mapper",
        "in_memory_resource_group_resource_mapper", "personal_categories", "personal_accounts",
        "advanced_search_personal_accounts")
    // Clears the listed tables in a blocking call
    super.performClear(false, *tableNames)
  }
}
