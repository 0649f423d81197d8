// Stand-in for the sign-in SDK (not served): its quick-unlock modes.
package app.auth

enum class SecondaryAuthMode {
    NO_SECONDARY_AUTH_MODE_SELECTED, PASSPHRASE, PIN_CODE, FINGERPRINT, BIOMETRICS, CONFIRM_CREDENTIALS
}
