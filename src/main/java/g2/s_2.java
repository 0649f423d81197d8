package g2;

import androidx.compose.runtime.Composer;
import androidx.glance.appwidget.GlanceAppWidgetKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * A composable lambda under its short name: Glance invokes it with its own
 * Composer, with or without a row's or column's scope, and the app's body gets that composer as
 * y1.s_2.
 */
public final class s_2 implements Function2<Object, Object, Object>, Function3<Object, Object, Object, Object> {
    private final Object block;

    public s_2(int key, Object block, boolean tracked) {
        this.block = block;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        return invoke(null, composer, changed);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        if (block instanceof Function2) return ((Function2<Object, Object, Object>) block).invoke(new y1.s_2((Composer) composer), changed);
        return ((Function3<Object, Object, Object, Object>) block).invoke(scope, new y1.s_2((Composer) composer), changed);
    }

    /** Hands this lambda to Glance as the widget's content (provideContent, which never returns). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object provide(Continuation<?> continuation) {
        return GlanceAppWidgetKt.provideContent(null, (Function2) this, continuation);
    }
}
