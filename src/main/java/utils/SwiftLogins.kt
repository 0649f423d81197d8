package utils

import app.auth.SecondaryAuthMode
import app.util2.fetchSupportedBiometrics
import app.util2.toSecondaryAuthMode
import com.calvodex.pam360.util.SwiftLogin

/** The quick-unlock modes that this device offers, in the picker's order. */
fun SwiftLogin.Companion.availableSwiftLogins(): List<SwiftLogin> = fetchSupportedBiometrics()

fun SwiftLogin.convertToSecondaryAuthMode(): SecondaryAuthMode = toSecondaryAuthMode()
