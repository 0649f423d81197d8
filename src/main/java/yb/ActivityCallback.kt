package yb

/** The personal area's host, as its steps call it. */
interface ActivityCallback {
    /** The personal passphrase was accepted: the categories follow. */
    fun onPassphraseValidated()
}
