package com.calvodex.pam360.core.database

import a9.c_2
import fb.e0_2
import k7.k0_2
import kotlin.reflect.KClass
import l7.InvalidationTracker
import uf.OpenHelperFactory
import app.accountstatus.AccountPasswordStatusFactory
import app.db.dao.AccountDaoImpl
import app.db.dao.CategoryDaoImpl
import app.db.dao.DeleteAllDao
import app.db.dao.ResourceDaoImpl

@Suppress("UNCHECKED_CAST")
public class AppInMemoryDatabase_Impl : AppInMemoryDatabase() {
  /**
   * Each DAO is created lazily and synchronized by default, so every getter returns the same
   * instance after the first call.
   */
  private val _inMemoryDao: Lazy<DeleteAllDao> = lazy {
    DeleteAllDao_Impl(this)
  }

  private val _resourceDao: Lazy<CategoryDaoImpl> = lazy {
    CategoryDao_Impl(this)
  }

  private val _mapperDao: Lazy<ResourceDaoImpl> = lazy {
    ResourceDao_Impl(this)
  }

  private val _syncDao: Lazy<AccountDaoImpl> = lazy {
    AccountDao_Impl(this)
  }

  public override fun g(): InvalidationTracker {
    val shadowTablesMap =
        mutableMapOf<String, String>()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    // Only these nine tables raise change notifications for this database, including the
    // personal_categories and personal_accounts tables.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "in_memory_account_metas",
        "in_memory_resource_metas", "in_memory_user", "in_memory_enterprise_resource_mapper",
        "in_memory_advanced_search_resource_mapper",
        "in_memory_resource_group_resource_mapper", "personal_categories", "personal_accounts",
        "advanced_search_personal_accounts")
  }

  public override fun h(): k0_2 {
    return OpenHelperFactory(this)
  }

  public override fun f(autoMigrationSpecs: LinkedHashMap<KClass<*>, Any>):
      List<Any> {
    val _autoMigrations = mutableListOf<Any>()
    return _autoMigrations
  }

  public override fun p(): Set<KClass<*>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<*>>()
    return _autoMigrationSpecsSet
  }

  public override fun r(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = LinkedHashMap<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap[AccountDaoImpl::class] = emptyList()

    _typeConvertersMap[CategoryDaoImpl::class] = emptyList()

    // Among these DAOs, only ResourceDaoImpl uses a type converter; the other three map to empty
    // lists.
    _typeConvertersMap[ResourceDaoImpl::class] = listOf(AccountPasswordStatusFactory::class)

    _typeConvertersMap[DeleteAllDao::class] = emptyList()

    return _typeConvertersMap
  }

  public override fun getSyncDao(): AccountDaoImpl = _syncDao.value

  public override fun getInMemoryDao(): DeleteAllDao = _inMemoryDao.value

  public override fun getResourceDao(): CategoryDaoImpl = _resourceDao.value

  public override fun getMapperDao(): ResourceDaoImpl = _mapperDao.value

  public override fun d() {
    // This must list the same nine tables as the tracker above; add a new table to both places or
    // it will not be cleared.
    val tableNames = arrayOf("in_memory_account_metas", "in_memory_resource_metas",
        "in_memory_user", "in_memory_enterprise_resource_mapper",
        "in_memory_advanced_search_resource_mapper",
        "in_memory_resource_group_resource_mapper", "personal_categories", "personal_accounts",
        "advanced_search_personal_accounts")
    a()
    b()
    // Clears the listed tables in a blocking call
    e0_2.a(c_2(this, tableNames, null, 22))
  }
}
