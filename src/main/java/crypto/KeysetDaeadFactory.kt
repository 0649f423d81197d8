package crypto

import com.google.crypto.tink.DeterministicAead

/**
 * Builds a store's deterministic AEAD from the keyset [keysetAlias] in [preferenceFileName], sealed
 * by [masterKeyName]. Written in the form of the app's merged tasks: [kind] 1 is the only body.
 */
class KeysetDaeadFactory(
    private val cryptoUtil: CryptoUtil,
    private val keysetAlias: String,
    private val preferenceFileName: String,
    private val masterKeyName: String,
    private val kind: Int
) : () -> DeterministicAead {

    override fun invoke(): DeterministicAead = when (kind) {
        1 -> cryptoUtil.getOrCreateDaead(masterKeyName, preferenceFileName, keysetAlias)
        else -> throw IllegalArgumentException("no case $kind")
    }
}
