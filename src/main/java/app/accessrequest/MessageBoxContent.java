/*
 * Draws the message passed in at construction as a single Glance text each time the box composes.
 */
package app.accessrequest;

import android.content.Context;
import androidx.glance.text.TextKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** The content of the widget's message box: the message. */
public final class MessageBoxContent implements Function3<Object, y1.s_2, Integer, Unit> {
    /**
     * The text is fixed per instance, so a new message needs a new content object.
     */
    private final String message;

    public MessageBoxContent(AccessRequestWidget widget, boolean isButtonAbsent, boolean isButtonEmpty, Context context, String message) {
        this.message = message;
    }

    @Override
    public Unit invoke(Object scope, y1.s_2 composer, Integer changed) {
        TextKt.Text(message, null, null, 0, composer.getComposer(), 0, 14);
        return Unit.INSTANCE;
    }
}
