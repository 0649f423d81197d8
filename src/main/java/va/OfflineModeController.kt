package va

/** The offline-mode switch under the name that some view models import. */
typealias OfflineModeController = offline.OfflineModeController
