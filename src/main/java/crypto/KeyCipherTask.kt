package crypto

import android.util.Base64
import com.google.crypto.tink.DeterministicAead

/**
 * Encrypts or decrypts one preference key with deterministic AEAD, the preference file's name as
 * associated data, so the same key always gives the same stored name. The constructor picks the
 * direction: (encryptedKey, daead, file) decrypts, (daead, plainKey, file) encrypts.
 */
class KeyCipherTask private constructor(
    private val text: String,
    private val daead: DeterministicAead,
    private val preferenceFileName: String,
    private val encrypt: Boolean
) : () -> String {

    constructor(encryptedKey: String, daead: DeterministicAead, preferenceFileName: String) :
        this(encryptedKey, daead, preferenceFileName, false)

    constructor(daead: DeterministicAead, plainKey: String, preferenceFileName: String) :
        this(plainKey, daead, preferenceFileName, true)

    override fun invoke(): String = if (encrypt) {
        Base64.encodeToString(daead.encryptDeterministically(text.toByteArray(), preferenceFileName.toByteArray()), Base64.NO_WRAP)
    } else {
        String(daead.decryptDeterministically(Base64.decode(text, Base64.NO_WRAP), preferenceFileName.toByteArray()))
    }
}
