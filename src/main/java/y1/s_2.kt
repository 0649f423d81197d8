package y1

import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.ScopeUpdateScope
import androidx.datastore.preferences.core.Preferences

/** Compose's Composer under the short name that the widgets call it by: the group, change and skip calls hand on to [composer]. */
class s_2(val composer: Composer) {
    fun d0(key: Int) {
        composer.startRestartGroup(key)
    }

    fun b0(key: Int) = composer.startReplaceableGroup(key)
    fun c0(key: Int) = composer.startReplaceableGroup(key)
    fun q(isNode: Boolean) = composer.endReplaceableGroup()
    fun f(value: Any?) = composer.changed(value)
    fun g(value: Boolean) = composer.changed(value)
    fun h(value: Any?) = composer.changed(value)
    fun B() = composer.skipping
    fun U() = composer.skipToGroupEnd()

    /** Ends the restart group; the scope's [RestartScope.d] is what runs the call again. */
    fun s(): RestartScope? = composer.endRestartGroup()?.let { RestartScope(it) }

    /** A composition local's value; the widget state's preferences come under their short name. */
    @OptIn(InternalComposeApi::class)
    fun j(local: CompositionLocal<*>): Any? = composer.consume(local).let { if (it is Preferences) w5.a_2(it) else it }

    class RestartScope(private val scope: ScopeUpdateScope) {
        var d: Function2<s_2, Int, Unit>? = null
            set(block) {
                field = block
                if (block != null) scope.updateScope { composer, changed -> block(s_2(composer), changed) }
            }
    }
}
