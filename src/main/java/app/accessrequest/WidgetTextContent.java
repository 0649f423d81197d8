package app.accessrequest;

import android.content.Context;
import androidx.glance.text.TextKt;
import com.calvodex.pam360.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A widget's text, by kind: 5 the given text (the request count), 0 the access requests' label
 * under it, 4 the smart-login button's label.
 */
public final class WidgetTextContent implements Function2<y1.s_2, Integer, Unit> {
    private final Object source;
    private final int kind;

    public WidgetTextContent(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public Unit invoke(y1.s_2 composer, Integer changed) {
        String text = switch (kind) {
            case 0 -> ((Context) source).getString(R.string.shortcut_access_request_label);
            case 4 -> ((Context) source).getString(R.string.settings_fragment_smart_login_title);
            default -> (String) source;
        };
        TextKt.Text(text, null, null, 0, composer.getComposer(), 0, 14);
        return Unit.INSTANCE;
    }
}
