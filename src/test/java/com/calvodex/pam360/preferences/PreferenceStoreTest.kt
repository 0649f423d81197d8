/*
 * Builds preference stores directly from a context, a CryptoUtil and a Gson, writes through one
 * instance and reads through a second, so values must come from SharedPreferences and not from
 * instance state. The raw SharedPreferences maps show that encrypted entries hide both their key
 * and their value, while plain stores keep their key names. The last test goes through the Hilt
 * component to check that turning the organisation's offline use off empties the offline database.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.calvodex.pam360.data.db.OfflineResourceDetail
import com.calvodex.pam360.data.db.ResourceMapper
import com.calvodex.pam360.util.ResourceType
import com.google.gson.Gson
import dagger.hilt.internal.GeneratedComponentManager
import di.HiltComponentHolder
import kotlinx.coroutines.runBlocking
import crypto.CryptoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.calvodex.pam360.PamTestRunner

@RunWith(PamTestRunner::class)
class PreferenceStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun encryptedValueReadsBackFromANewStoreAndIsNotStoredInPlainText() {
        // Written through one instance and read below through a new one.
        LoginPreferences(context, CryptoUtil(context), Gson()).userLoginName = "alice@example"

        assertEquals("alice@example", LoginPreferences(context, CryptoUtil(context), Gson()).userLoginName)
        val stored = context.getSharedPreferences("login_preferences", Context.MODE_PRIVATE).all
        // The key name is not stored in the clear either.
        assertFalse(stored.keys.any { it.contains("user_login_name") })
        // Each stored value is turned into a string and must not contain the login name.
        assertFalse(stored.values.any { it.toString().contains("alice") })
    }

    @Test
    fun defaultsComeFromTheEntriesAndPlainStoresKeepTheirKeys() {
        val server = ServerPreferences(context, CryptoUtil(context), Gson())
        // A fresh store returns the defaults: MSP support true, server not set.
        assertTrue(server.isMSPSupported)
        assertFalse(server.isServerSet)

        server.isServerSet = true
        assertTrue(ServerPreferences(context, CryptoUtil(context), Gson()).isServerSet)
        // A plain store keeps the key as written.
        assertTrue(context.getSharedPreferences("server_preferences", Context.MODE_PRIVATE).contains("is_server_set"))
    }

    @Test
    fun turningOffTheOrganisationsOfflineUseClearsTheOfflineCache() = runBlocking {
        val component = ((context as GeneratedComponentManager<*>).generatedComponent() as HiltComponentHolder).singletonComponent
        val offline = component.appDatabaseProvider.get().getOfflineDao()
        val organization = component.organizationPreferencesProvider.get()
        // One resource mapped to user "1" under ALLMYPASSWORD, so the count below starts at 1.
        offline.addOfflineResource(listOf(OfflineResourceDetail("100", "web-01", "", ResourceType.LINUX, "", "", "", "", "", "admin")),
            emptyList(), emptyList(), emptyList(), emptyList(), listOf(ResourceMapper("1", "ALLMYPASSWORD", "100")), emptyList())
        // Offline use is turned on first, so the assignment below changes it from true to false.
        organization.isOfflineCacheEnabled = true
        assertEquals(1, offline.getAllMySavedAccountsCount("1"))

        organization.isOfflineCacheEnabled = false
        // The clearing runs off the test thread, so the count is polled up to 50 times with 50 ms
        // sleeps.
        repeat(50) { if (offline.getAllMySavedAccountsCount("1") > 0) Thread.sleep(50) }
        assertEquals(0, offline.getAllMySavedAccountsCount("1"))
    }
}
