/*
 * Exposes offline-mode control by delegating to the injected OfflineModeDelegate, and holds the
 * app database for fragments.
 */
package com.calvodex.pam360.ui

import androidx.lifecycle.ViewModel
import com.calvodex.pam360.core.database.AppDatabase
import offlinemode.OfflineModeController
import offline.OfflineModeDelegate

class MainViewModel(
    offlineModeDelegate: OfflineModeDelegate,
    val appDatabase: AppDatabase
) : ViewModel(), OfflineModeController by offlineModeDelegate
