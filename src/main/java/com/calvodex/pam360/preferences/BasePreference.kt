/*
 * Holds one SharedPreferences file, two lazily built ciphers and one typed manager per value kind,
 * and the managers act as property delegates against this object. Subclasses use shouldEncryptKey
 * and shouldEncryptValue to choose whether the managers encrypt keys and values. Both ciphers are
 * created on first use under a shared lock. clearAll drops both ciphers, wipes the file and resets
 * every manager cache.
 */
package com.calvodex.pam360.preferences

import android.content.Context
import com.calvodex.pam360.core.database.AppDatabase
import crypto.CryptoUtil
import crypto.KeyCipherTask
import crypto.KeysetDaeadFactory
import com.google.gson.Gson as JsonConverter
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead

abstract class BasePreference(
    val appContext: Context,
    val preferenceFileName: String,
    val cryptoUtil: CryptoUtil,
    val gson: JsonConverter,
    val appDatabase: AppDatabase? = null
) {

    companion object {
        const val KEY_KEYSET_ALIAS = "__zoho_vault_security_crypto_encrypted_prefs_key_keyset__"
        const val VALUE_KEYSET_ALIAS = "__zoho_vault_security_crypto_encrypted_prefs_value_keyset__"
    }

    /**
     * Open so a subclass can base both ciphers on another master key; it is read only when a
     * cipher is built.
     */
    open val masterKeyName: String = "_pam_security_master_key_"

    @Transient private var _daead: DeterministicAead? = null
    @Transient private var _aead: Aead? = null
    /**
     * Guards cipher creation and clearAll, so a reset does not interleave with building a cipher.
     */
    private val lock = Any()

    fun decryptKey(encryptedKey: String): String = cryptoUtil.executeGuarded(KeyCipherTask(encryptedKey, getDaead(), preferenceFileName))
    /**
     * Keys use the deterministic cipher, so a given plain key maps to a repeatable stored name and
     * reads can find what writes stored.
     */
    fun encryptKey(plainKey: String): String = cryptoUtil.executeGuarded(KeyCipherTask(getDaead(), plainKey, preferenceFileName))
    fun decryptValue(encryptedValue: String, associatedData: String): String = cryptoUtil.decrypt(getAead(), encryptedValue, associatedData, "error while decrypting preference value")
    /**
     * Values use the separate AEAD; the managers pass preferenceFileName as the associated data.
     */
    fun encryptValue(json: String, associatedData: String): String = cryptoUtil.encrypt(getAead(), json, associatedData, "error while encrypting preference value")

    abstract val shouldEncryptKey: Boolean
    abstract val shouldEncryptValue: Boolean

    private fun getDaead(): DeterministicAead {
        _daead?.let { return it }
        synchronized(lock) {
            // The master key is ensured before the keyset factory runs, because the factory is
            // given masterKeyName.
            cryptoUtil.ensureMasterKey(masterKeyName)
            return cryptoUtil.executeGuarded(
                KeysetDaeadFactory(cryptoUtil, KEY_KEYSET_ALIAS, preferenceFileName, masterKeyName, 1)
            ).also { _daead = it }
        }
    }

    private fun getAead(): Aead {
        _aead?.let { return it }
        synchronized(lock) {
            return cryptoUtil.getOrCreateAead(masterKeyName, preferenceFileName, VALUE_KEYSET_ALIAS)
                .also { _aead = it }
        }
    }

    val userRolePreferenceManager = UserRolePreferenceManager(gson)
    val booleanPreferenceManager = BooleanPreferenceManager(gson)
    val stringPreferenceManager = StringPreferenceManager(gson)
    val intPreferenceManager = IntPreferenceManager(gson)
    val longPreferenceManager = LongPreferenceManager(gson)
    val firstFactorPreferenceManager = FirstFactorPreferenceManager(gson)
    val keepAlivePeriodPreferenceManager = KeepAlivePeriodPreferenceManager(gson)
    val skipPassphrasePeriodPreferenceManager = SkipPassphrasePeriodPreferenceManager(gson)
    /**
     * Declared after the constructor properties, so appDatabase, which may be null, is already set
     * when this manager is built.
     */
    val offlineCachePreferenceManager = OfflineCachePreferenceManager(appDatabase, gson)

    val prefs = lazy {
        appContext.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE)
    }

    fun clearAll() {
        synchronized(lock) {
            // Nulling the cached ciphers makes the next access rebuild them and call
            // ensureMasterKey again.
            _daead = null
            _aead = null
            // apply writes asynchronously; the cache resets below stop delegates from returning
            // values held before the clear.
            prefs.value.edit().clear().apply()
            booleanPreferenceManager.resetCache()
            stringPreferenceManager.resetCache()
            intPreferenceManager.resetCache()
            longPreferenceManager.resetCache()
            userRolePreferenceManager.resetCache()
            firstFactorPreferenceManager.resetCache()
            keepAlivePeriodPreferenceManager.resetCache()
            skipPassphrasePeriodPreferenceManager.resetCache()
            offlineCachePreferenceManager.resetCache()
        }
    }
}
