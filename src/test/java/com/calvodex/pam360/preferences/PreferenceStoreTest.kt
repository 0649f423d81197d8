package com.calvodex.pam360.preferences

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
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
        LoginPreferences(context, CryptoUtil(context), Gson()).userLoginName = "alice@example"

        assertEquals("alice@example", LoginPreferences(context, CryptoUtil(context), Gson()).userLoginName)
        val stored = context.getSharedPreferences("login_preferences", Context.MODE_PRIVATE).all
        assertFalse(stored.keys.any { it.contains("user_login_name") })
        assertFalse(stored.values.any { it.toString().contains("alice") })
    }

    @Test
    fun defaultsComeFromTheEntriesAndPlainStoresKeepTheirKeys() {
        val server = ServerPreferences(context, CryptoUtil(context), Gson())
        assertTrue(server.isMSPSupported)
        assertFalse(server.isServerSet)

        server.isServerSet = true
        assertTrue(ServerPreferences(context, CryptoUtil(context), Gson()).isServerSet)
        assertTrue(context.getSharedPreferences("server_preferences", Context.MODE_PRIVATE).contains("is_server_set"))
    }
}
