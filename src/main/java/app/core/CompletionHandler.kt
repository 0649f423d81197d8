package app.core

import app.login.helper.PassphraseHelper

/** Ends the passphrase step once the passphrase was set or proved. */
object CompletionHandler {
    fun complete(passphraseHelper: PassphraseHelper) {
        passphraseHelper.complete()
    }
}
