// Stand-in for the sign-in SDK (not served): the entry point that hands out its managers.
package app.util

import app.auth.SecondaryAuthMode

object AppServices {
    private val manager = SecondaryAuthManager()

    fun secondaryAuthManager(): SecondaryAuthManager = manager

    /** The quick-unlock keys by alias, kept in memory. */
    val keys = HashMap<String, ByteArray>()

    fun deleteKey(alias: String) {
        keys.remove(alias)
        manager.enrolledModes.remove(alias)
    }

    /**
     * The quick-unlock modes that the device offers. A device has no biometric hardware here: the
     * modes are what a run or a test sets in [deviceModes] (PIN and passphrase by default).
     */
    class SecondaryAuthManager {
        val deviceModes = arrayListOf(SecondaryAuthMode.PASSPHRASE, SecondaryAuthMode.PIN_CODE)
        val supportedSecondaryAuthModes = ArrayList<SecondaryAuthMode>()

        /** How the unlock screen answers: true unlocked, false refused, null waits. */
        var nextAnswer: Boolean? = null

        /** A mode and passphrase waiting for the unlock screen's confirmation, by key alias. */
        val pendingEnrolments = HashMap<String, Pair<SecondaryAuthMode, ByteArray>>()

        /** The mode enrolled under each key alias; unset = not enrolled. */
        val enrolledModes = HashMap<String, SecondaryAuthMode>()

        fun refreshSupportedModes() {
            supportedSecondaryAuthModes.clear()
            supportedSecondaryAuthModes.addAll(deviceModes)
        }
    }
}
