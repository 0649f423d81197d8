package app.login.ui

/** A page of the sign-in server that failed to load, with the web view's error code. */
class UnrecognizedServerException(val errorMessage: String? = null, val errorCode: Int = 0) : Exception(errorMessage)
