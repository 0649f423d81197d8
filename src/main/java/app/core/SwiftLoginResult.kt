package app.core

import android.content.Intent

/** What the quick-unlock screen hands back: the passphrase that it keeps for the user. */
class SwiftLoginResult(val passphrase: String?) {
    companion object {
        const val EXTRA_PASSPHRASE = "passphrase"

        fun from(intent: Intent) = SwiftLoginResult(intent.getStringExtra(EXTRA_PASSPHRASE))
    }
}
