package app.login.bindings

import dbutil.CoroutineUtils

class SessionSyncCoroutine(private val viewModel: LoginViewModel, private val mode: Int) {

    suspend fun syncSession() {
        val db = viewModel.appDatabase
        val dao = db.getOfflineDao()
        // Mode 0 maps to operation 0, and every other mode maps to 2.
        val operation = if (mode == 0) 0 else 2

        // The delete runs inside a transaction on the DAO's own Room database.
        CoroutineUtils.runInTransaction({
            dao.deleteIgnoreOperationCoroutine(null, operation)
        }, dao.roomDatabase)
    }
}
