package crypto

import android.content.Context
import android.util.Base64
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.daead.DeterministicAeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import com.google.crypto.tink.integration.android.AndroidKeystoreKmsClient
import java.security.GeneralSecurityException

/**
 * Encrypts what the preference stores keep: each store has a Tink keyset, kept in its own
 * preference file and sealed by a master key in the Android keystore.
 */
class CryptoUtil(private val context: Context) {

    init {
        AeadConfig.register()
        DeterministicAeadConfig.register()
    }

    /** Runs [task] under this object's lock, so two stores never build the same keyset at once. */
    fun <T> executeGuarded(task: () -> T): T = synchronized(this) { task() }

    /** Makes the keystore key [masterKeyName] if it does not exist yet. */
    fun ensureMasterKey(masterKeyName: String) {
        executeGuarded { AndroidKeystoreKmsClient.getOrGenerateNewAeadKey(masterKeyUri(masterKeyName)) }
    }

    fun getOrCreateAead(masterKeyName: String, preferenceFileName: String, keysetAlias: String): Aead =
        executeGuarded {
            keysetHandle(masterKeyName, preferenceFileName, keysetAlias, "AES256_GCM")
                .getPrimitive(RegistryConfiguration.get(), Aead::class.java)
        }

    internal fun getOrCreateDaead(masterKeyName: String, preferenceFileName: String, keysetAlias: String): DeterministicAead =
        keysetHandle(masterKeyName, preferenceFileName, keysetAlias, "AES256_SIV")
            .getPrimitive(RegistryConfiguration.get(), DeterministicAead::class.java)

    /** [plainText] sealed with [associatedData], in Base64; [errorMessage] tells a failure. */
    fun encrypt(aead: Aead, plainText: String, associatedData: String, errorMessage: String): String = try {
        Base64.encodeToString(aead.encrypt(plainText.toByteArray(), associatedData.toByteArray()), Base64.NO_WRAP)
    } catch (e: GeneralSecurityException) {
        throw SecurityException(errorMessage, e)
    }

    fun decrypt(aead: Aead, cipherText: String, associatedData: String, errorMessage: String): String = try {
        String(aead.decrypt(Base64.decode(cipherText, Base64.NO_WRAP), associatedData.toByteArray()))
    } catch (e: GeneralSecurityException) {
        throw SecurityException(errorMessage, e)
    } catch (e: IllegalArgumentException) {
        throw SecurityException(errorMessage, e)
    }

    private fun keysetHandle(masterKeyName: String, preferenceFileName: String, keysetAlias: String, template: String): KeysetHandle =
        AndroidKeysetManager.Builder()
            .withSharedPref(context, keysetAlias, preferenceFileName)
            .withKeyTemplate(KeyTemplates.get(template))
            .withMasterKeyUri(masterKeyUri(masterKeyName))
            .build()
            .keysetHandle

    private fun masterKeyUri(masterKeyName: String) = "android-keystore://$masterKeyName"
}
