package app.login

/** The sign-in step that is shown: server, credentials, second factor, or the passphrase (set or change). */
enum class LoginStep {
    SERVER_DETAIL,
    USER_LOGIN,
    MFA,
    PASSCODE,
    CHANGE_PASSCODE
}
