package app.accountstatus

import com.calvodex.pam360.data.db.SecureData
import crypto.CryptoUtil

/**
 * Keeps [SecureData] encrypted in the database: a value is sealed with the database's own keyset
 * (in its preference file, under the app's master key) and opened when read.
 */
class PersonalTypeConverters(private val cryptoUtil: CryptoUtil) {

    private val aead by lazy { cryptoUtil.getOrCreateAead(MASTER_KEY, KEYSET_FILE, KEYSET_ALIAS) }

    fun fromSecureData(secureData: SecureData?): String? =
        secureData?.value?.let { cryptoUtil.encrypt(aead, it, KEYSET_FILE, "error while encrypting database value") }

    fun toSecureData(stored: String?): SecureData =
        SecureData(stored?.let { cryptoUtil.decrypt(aead, it, KEYSET_FILE, "error while decrypting database value") })

    companion object {
        private const val MASTER_KEY = "_pam_security_master_key_"
        private const val KEYSET_FILE = "database_preferences"
        private const val KEYSET_ALIAS = "__pam_database_value_keyset__"
    }
}
