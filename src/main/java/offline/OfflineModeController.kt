package offline

/** The offline-mode switch as view models offer it; [OfflineModeDelegate] holds it. */
interface OfflineModeController {
    val offlineMode: Boolean

    fun isOfflineMode(): Boolean = offlineMode
}
