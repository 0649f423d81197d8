/*
 * Writes rows to and reads them back from the Room database and the in-memory database that the
 * Hilt singleton component provides, so the tests go through the same builders, converters and
 * DAOs the app uses. The component is reached by casting the application's generated component to
 * HiltComponentHolder. The stored helper runs raw SQL through the open helper to show that sealed
 * values are not kept as plain text in their columns. Suspend DAO calls run inside runBlocking on
 * the test thread.
 */
package com.calvodex.pam360.core.database

import android.content.Context
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.PamTestRunner
import com.calvodex.pam360.core.model.InMemoryEnterpriseResourceMapper
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import com.calvodex.pam360.data.db.FavouriteMapper
import com.calvodex.pam360.data.db.OfflineAccountDetail
import com.calvodex.pam360.data.db.OfflineAudit
import com.calvodex.pam360.data.db.OfflinePasswordDetail
import com.calvodex.pam360.data.db.OfflineResourceDetail
import com.calvodex.pam360.data.db.OrgDetail
import com.calvodex.pam360.data.db.ResourceMapper
import com.calvodex.pam360.data.db.SecureData
import com.calvodex.pam360.data.model.AccountPasswordStatus
import com.calvodex.pam360.data.model.OfflinePersonalAccountDetails
import com.calvodex.pam360.data.model.ResourceMeta
import com.calvodex.pam360.data.model.TelnoVanDefaultField
import com.calvodex.pam360.data.model.PersonalFieldType
import com.calvodex.pam360.data.model.TelnoVanDetails
import com.calvodex.pam360.util.ResourceType
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The app's database as its component builds it: one write and read per area. */
@RunWith(PamTestRunner::class)
class AppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Both casts must hold: the application must be a Hilt GeneratedComponentManager, and its
     * component a HiltComponentHolder.
     */
    private val component = ((context as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent
    private val database = component.appDatabaseProvider.get()
    /**
     * One offline DAO serves all tests; each test gets a fresh application, so it starts from
     * empty tables.
     */
    private val offline = database.getOfflineDao()

    /**
     * Returns column 0 of the first row as a string. The query must return at least one row,
     * because the result of moveToFirst is not checked before getString.
     */
    private fun stored(sql: String): String = database.openHelper.readableDatabase.query(sql).use { it.moveToFirst(); it.getString(0) }

    @Test
    fun offlineResourcesKeepTheirAccountsAndSealedPasswordsAndClearTogether() = runBlocking {
        // Seven lists go in: one resource "100" with account "1000" and its sealed password
        // "10000", a mapper that puts resource "100" under user "1" and filter ALLMYPASSWORD, and
        // a favourite for the pair. The second and fourth lists are empty.
        offline.addOfflineResource(
            listOf(OfflineResourceDetail("100", "web-01", "Front", ResourceType.LINUX, "web-01.example.com", "Strong", "Ops", "DC1", "", "admin")),
            emptyList(),
            listOf(OfflineAccountDetail("100", "1000", "root", AccountPasswordStatus("Check In"), "", false, "", "", false, false, true,
                "10000", true, null, null, false, 30)),
            emptyList(),
            listOf(OfflinePasswordDetail("1000", "10000", SecureData("R00t!pass"))),
            listOf(ResourceMapper("1", "ALLMYPASSWORD", "100")),
            listOf(FavouriteMapper("100", "1000"))
        )
        // Finds the resource only through the mapper row above: user "1" with filter
        // ALLMYPASSWORD.
        val page = offline.getOfflineResouresBasedOnFilter("1", "ALLMYPASSWORD", 10, 0)
        assertEquals(listOf("web-01"), page.map { it.resourceName })
        // The resource type reads back as the enum it was written as.
        assertEquals(ResourceType.LINUX, page[0].resourceType)
        assertTrue(offline.isFavouritePassword("100"))
        assertEquals(1, offline.getOfflineResourcesCountBasedonFilter("1", "ALLMYPASSWORD"))
        assertEquals(listOf("100"), offline.getAllMySavedAccounts("1", 10, 0).map { it.resourceId })
        // User "2" has no mapper rows, so the count is 0.
        assertEquals(0, offline.getAllMySavedAccountsCount("2"))
        // SecureData seals the password before it is stored, so the raw PASSWORD column must not
        // contain the plain text's prefix.
        assertFalse(stored("SELECT PASSWORD FROM offline_passwords").contains("R00t"))

        withContext(Dispatchers.IO) { offline.clearOfflineCache() } // as the offline-cache switch runs it
        // The same filter query now returns nothing, so resources and their mappers are cleared
        // together.
        assertTrue(offline.getOfflineResouresBasedOnFilter("1", "ALLMYPASSWORD", 10, 0).isEmpty())
    }

    @Test
    fun personalCategoriesAndAccountsAreKept() = runBlocking {
        // The fourth argument is false for "1" and true for "2"; getDefaultAvailableCategory below
        // returns id "2".
        offline.insertPersonalCategories(TelnoVanDetails("web", "1", "Web Accounts", false), TelnoVanDetails("note", "2", "Notes", true))
        offline.insertPersonalAccounts(listOf(OfflinePersonalAccountDetails("1", "7", "work", true, SecureData("{\"PASSWORD\":\"m4il\"}"), "Mail")))
        // The fields go in with order values 2 then 1. The assertion below expects USERNAME first,
        // so telnoVan reads them by that last argument and not by insertion order.
        offline.insertTelnoVanDefaultFields(listOf(TelnoVanDefaultField("PASSWORD", "Password", PersonalFieldType.PASSWORD, true, "1", 2),
            TelnoVanDefaultField("USERNAME", "User", PersonalFieldType.CHARACTER, null, "1", 1)))
        assertEquals(listOf("USERNAME", "PASSWORD"), offline.telnoVan("1").map { it.name })
        // Category "1" was inserted above; "3" never was.
        assertTrue(offline.isCategoryAvailable("1"))
        assertFalse(offline.isCategoryAvailable("3"))
        assertEquals("2", offline.getDefaultAvailableCategory()?.id)
        // the offline category list searches by name
        val categories = database.getPersonalDao().getCategories("web").asPagingSourceFactory()()
            .load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        // The filter "web" keeps "Web Accounts" and leaves "Notes" out.
        assertEquals(listOf("Web Accounts"), categories.data.map { it.name })
        // The account JSON is sealed too, so the raw column must not contain the password inside
        // it.
        assertFalse(stored("SELECT ACCOUNTRAW FROM personal_accounts").contains("m4il"))
    }

    @Test
    fun organizationsAndAuditsReadBackAsStored() = runBlocking {
        database.orgDetailDao().insertOrgDetails(listOf(OrgDetail("1", false, true, "Default", "default")))
        // OrgDetail is compared by equality across all its constructor fields, so every field must
        // round-trip.
        assertEquals(listOf(OrgDetail("1", false, true, "Default", "default")), database.orgDetailDao().getOrgDetails())

        // accountName is set through apply after construction; it is read back below.
        offline.insertAudit(OfflineAudit("admin", "admin", "1", "1", "PASSWORD", "Password Retrieved", "maintenance").apply { accountName = "root" })
        val audits = offline.getAllAudits()
        assertEquals(listOf("root"), audits.map { it.accountName })
        assertEquals("maintenance", audits[0].reason)
        // Deletes exactly the rows just read, which leaves the table empty.
        offline.deleteAudits(audits)
        assertTrue(offline.getAllAudits().isEmpty())
    }

    @Test
    fun inMemoryListingsCountTheirMappersAndClearOnSignOut() = runBlocking {
        // A separate database from appDatabase, with its own DAOs and tables.
        val inMemory = component.appInMemoryDatabaseProvider.get()
        val resources = inMemory.getResourceDao()
        // The second resource has a null and an empty group field, and is still stored and listed.
        resources.saveResources(listOf(ResourceMeta(1, "Front", "100", "web-01", ResourceType.LINUX), ResourceMeta(null, "", "101", "db-01", ResourceType.OTHER)))
        resources.saveEnterpriseResourceMappers(listOf(InMemoryEnterpriseResourceMapper("100"), InMemoryEnterpriseResourceMapper("101")))
        inMemory.getSyncDao().insertOrReplace(listOf(PersonalAccountDetails("1", "7", false, "", "{}", "Mail")))
        // The one synced account counts as in memory; the advanced-search count is kept apart and
        // stays 0.
        assertEquals(1, inMemory.getSyncDao().getMemoryAccountsCount())
        assertEquals(0, inMemory.getSyncDao().getSearchResultAdvancedSearchMemoryAccountsCount())
        assertEquals(2, resources.getEnterpriseResourceMappersCount())
        // a page loaded twice lists its resources once
        resources.saveEnterpriseResourceMappers(listOf(InMemoryEnterpriseResourceMapper("100")))
        // Saving mapper "100" again keeps the count at 2, so a mapper is replaced, not duplicated.
        assertEquals(2, resources.getEnterpriseResourceMappersCount())
        // Mappers saved as enterprise ones do not count as resource-group mappers.
        assertEquals(0, resources.getResourceGroupResourceMappersCount())
        // the resource list pages through the listing, by name
        val source = resources.getEnterpriseResources().asPagingSourceFactory()()
        val page = source.load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        // Rows come back ordered by name: "db-01" before "web-01", the reverse of insertion order,
        // so the LINUX one is at index 1.
        assertEquals(listOf("db-01", "web-01"), page.data.map { it.resourceName })
        assertEquals(ResourceType.LINUX, page.data[1].resourceType)
        // a change to the listing makes the list load again from a new source
        resources.saveEnterpriseResourceMappers(listOf(InMemoryEnterpriseResourceMapper("102")))
        // The source is loaded again after the change so that Room's invalidation tracker has a
        // query to invalidate.
        source.load(PagingSource.LoadParams.Refresh(null, 10, false))
        // Room tells of the change from its own thread
        repeat(100) { if (!source.invalid) Thread.sleep(20) }
        assertTrue(source.invalid)

        inMemory.clearInMemoryTables()
        // The in_memory_user table is left out of the sum, so only the other tables must be empty
        // after clearInMemoryTables.
        val rows = AppInMemoryDatabaseOpenDelegate.TABLE_NAMES.filter { it != "in_memory_user" }
            .sumOf { inMemory.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $it").use { c -> c.moveToFirst(); c.getInt(0) } }
        assertEquals(0, rows)
    }
}
