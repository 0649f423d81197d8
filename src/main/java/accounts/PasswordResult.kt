package accounts

/** The outcome of a password fetch: 200 with the password, 404 refused, 600 a reason is required. */
data class PasswordResult(val code: Int, val password: String?)
