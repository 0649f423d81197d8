package h6

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.state.GlanceStateDefinition

/** Glance's app widget under its short name: [c] provides the content, [b] the state definition when the widget has its own. */
abstract class o0_2 : GlanceAppWidget() {
    open fun b(): q6.g_2? = null

    abstract suspend fun c(context: Context)

    override val stateDefinition: GlanceStateDefinition<*>? get() = b() ?: super.stateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) = c(context)
}
