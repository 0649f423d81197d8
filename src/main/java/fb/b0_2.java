package fb;

import androidx.glance.layout.RowKt;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Glance's Row under its short name, with its horizontal and vertical
 * alignments and the mask of the arguments left to their defaults. Row's compiled name carries its
 * alignments' value-class suffix, which Java source can't spell, so it is looked up once.
 */
public final class b0_2 {
    private static Method row;

    public static void a(f6.n_2 modifier, int horizontalAlignment, int verticalAlignment, Object content, y1.s_2 composer, int changed, int defaults) {
        if (row == null) row = named(RowKt.class, "Row-");
        call(row, modifier == null ? null : modifier.getModifier(), horizontalAlignment, verticalAlignment, content, composer.getComposer(), 0, defaults);
    }

    /** Runs the composable [method] with [arguments]; what it throws comes through as it is. */
    static void call(Method method, Object... arguments) {
        try {
            method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Method named(Class<?> owner, String prefix) {
        for (Method method : owner.getMethods()) if (method.getName().startsWith(prefix)) return method;
        throw new IllegalStateException(new NoSuchMethodException(prefix));
    }
}
