package fb;

import androidx.glance.layout.ColumnKt;
import java.lang.reflect.Method;

/**
 * Glance's Column under its short name: the children stand one under
 * another, at the top and start. Column's compiled name carries its alignments' value-class suffix,
 * which Java source can't spell, so it is looked up once.
 */
public final class z_2 {
    private static Method column;

    public static void a(f6.n_2 modifier, Object content, y1.s_2 composer, int changed) {
        if (column == null) column = b0_2.named(ColumnKt.class, "Column-");
        b0_2.call(column, modifier.getModifier(), 0, 0, content, composer.getComposer(), 0, 6);
    }
}
