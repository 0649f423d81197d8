package app.login.bindings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SessionSyncCoroutine(private val viewModel: LoginViewModel, private val mode: Int) {

    suspend fun syncSession() {
        val db = viewModel.appDatabase
        val dao = db.getOfflineDao()
        // Mode 0 maps to operation 0, and every other mode maps to 2.
        val operation = if (mode == 0) 0 else 2

        // Operation 0 empties the offline cache, 2 the personal passwords' one; each in one transaction.
        withContext(Dispatchers.IO) {
            if (operation == 0) dao.clearOfflineCache() else dao.clearPersonalCache()
        }
    }
}
