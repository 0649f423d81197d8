package com.calvodex.pam360.core.database

import k7.k0_2
import kotlin.reflect.KClass
import l7.InvalidationTracker
import uf.OpenHelperFactory
import app.accountstatus.AccountPasswordStatusFactory
import app.accountstatus.PersonalTypeConverters
import app.db.dao.IgnoreDao
import app.db.dao.PersonalDao

@Suppress("UNCHECKED_CAST")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy builds each DAO once, on first use, and its default mode is synchronized, so concurrent
   * first calls share one instance.
   */
  private val _personalDao: Lazy<PersonalDao> = lazy {
    PersonalDao_Impl(this)
  }

  private val _offlineDao: Lazy<IgnoreDao> = lazy {
    IgnoreDao_Impl(this)
  }

  public override fun g(): InvalidationTracker {
    val shadowTablesMap =
        mutableMapOf<String, String>()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
    // Changes to the tables named here are reported to observers; a table left off this list would
    // not trigger invalidation.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "organizations",
        "offline_resources", "offline_resources_custom_fields", "offline_accounts",
        "offline_accounts_custom_fields", "offline_passwords", "resource_group_resources",
        "favourite_accounts", "audit", "offline_resource_groups", "resource_group_sub_groups",
        "personal_categories", "personal_category_default_fields",
        "personal_category_custom_fields", "personal_accounts")
  }

  public override fun h(): k0_2 {
    return OpenHelperFactory(this)
  }

  public override fun f(autoMigrationSpecs: LinkedHashMap<KClass<*>, Any>):
      List<Any> {
    // No auto-migrations are registered, so this list is always empty.
    val _autoMigrations = mutableListOf<Any>()
    return _autoMigrations
  }

  public override fun p(): Set<KClass<*>> {
    val _autoMigrationSpecsSet = mutableSetOf<KClass<*>>()
    return _autoMigrationSpecsSet
  }

  public override fun r(): LinkedHashMap<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap = LinkedHashMap<KClass<*>, List<KClass<*>>>()
    _typeConvertersMap[IgnoreDao::class] = emptyList()

    // Only PersonalDao needs type converters; IgnoreDao is mapped to an empty list.
    _typeConvertersMap[PersonalDao::class] =
        listOf(AccountPasswordStatusFactory::class, PersonalTypeConverters::class)

    return _typeConvertersMap
  }

  public override fun getPersonalDao(): PersonalDao = _personalDao.value

  public override fun getOfflineDao(): IgnoreDao = _offlineDao.value
}
