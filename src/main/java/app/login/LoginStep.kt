package app.login

/** The step of the sign-in screen that is shown: server, credentials or second factor. */
enum class LoginStep {
    SERVER_DETAIL,
    USER_LOGIN,
    SECOND_FACTOR
}
