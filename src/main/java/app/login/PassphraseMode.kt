package app.login

/** What the passphrase step is opened for. */
enum class PassphraseMode {
    INITIATE,
    VALIDATE,
    OFFLINE_VALIDATE,
    REVALIDATE,
    SMART_LOGIN_REVALIDATE,
    RESET,
    FORGOT
}
