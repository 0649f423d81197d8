package fb;

import androidx.glance.layout.Alignment;
import androidx.glance.layout.BoxKt;

/** Glance's Box under its short name: the content stands aligned in it. */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class y_2 {
    public static void a(f6.n_2 modifier, Alignment contentAlignment, Object content, y1.s_2 composer, int changed, int defaults) {
        BoxKt.Box(modifier.getModifier(), contentAlignment, (kotlin.jvm.functions.Function2) content, composer.getComposer(), 0, defaults);
    }
}
