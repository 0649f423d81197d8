package app.session

import android.content.Context
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope

/** Sign-out as the view models offer it; [LogoutManager] does the work. */
interface LogoutDelegate {
    fun logoutAsync(context: Context, coroutineScope: CoroutineScope): LiveData<Any?>

    suspend fun performLogout(context: Context)
}
