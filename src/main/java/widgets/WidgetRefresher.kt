package widgets

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import app.accessrequest.AccessRequestStateDefinition
import app.accessrequest.AccessRequestWidget
import app.accessrequest.AccessRequestWidgetEntryPoint
import app.result.ApiError
import app.result.SuccessResult
import app.util.td_2
import passwordrequest.ui.awaitsDecision

/**
 * The access-request widget's refresh: it sets the loading flag (the widgets [appWidgetIds] show
 * their loading row), asks the server for the requests that wait for a decision, stores their number
 * or the server's error code (404 when it can't be reached) under the widgets' keys, then updates them.
 */
class WidgetRefresher(private val widget: AccessRequestWidget, private val appWidgetIds: IntArray) {
    suspend fun refresh(context: Context) {
        val entryPoint = td_2.a(context.applicationContext, AccessRequestWidgetEntryPoint::class.java)
        store(context) { it[AccessRequestWidget.IS_LOADING_KEY.key] = true }
        for (id in appWidgetIds) widget.update(context, GlanceAppWidgetManager(context).getGlanceIdBy(id))
        val result = entryPoint.passwordRequestApi.getPasswordRequests()
        val count = if (result is SuccessResult) result.data.sumOf { group -> group.passwordRequestList.count { it.statusInfo.status.awaitsDecision() } } else -1
        val errorCode = when (result) {
            is SuccessResult -> -1
            is ApiError -> result.code
            else -> 404
        }
        store(context) {
            it[AccessRequestWidget.REQUESTS_COUNT_KEY.key] = count
            it[AccessRequestWidget.ERROR_CODE_KEY.key] = errorCode
            it[AccessRequestWidget.IS_LOADING_KEY.key] = false
        }
        for (id in appWidgetIds) widget.update(context, GlanceAppWidgetManager(context).getGlanceIdBy(id))
    }

    private suspend fun store(context: Context, change: (MutablePreferences) -> Unit) {
        for (id in appWidgetIds) updateAppWidgetState(context, AccessRequestStateDefinition, GlanceAppWidgetManager(context).getGlanceIdBy(id)) { it.toMutablePreferences().apply(change) }
    }
}
