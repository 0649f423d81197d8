package app.auth

/** The request codes of the SDK's quick-unlock screen when the vault passphrase's mode is turned on. */
object ResultCodes {
    fun isSwiftLoginRequest(requestCode: Int) = requestCode in setOf(70071, 7007, 7008, 7009)
}
