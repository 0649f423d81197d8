/*
 * Draws a circular progress indicator for the widget's loading row, but only when both loading and
 * logged-in are set; otherwise nothing is drawn.
 */
package app.accessrequest;

import androidx.glance.appwidget.CircularProgressIndicatorKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** The content of the widget's loading row: a spinner while the count is being fetched. */
public final class LoadingIndicatorContent implements Function3<Object, y1.s_2, Integer, Unit> {
    /**
     * Both flags are fixed when the object is built, so a change of state needs a new instance.
     */
    private final boolean isLoadingIndictor;
    private final boolean loggedIn;

    public LoadingIndicatorContent(boolean isLoadingIndictor, boolean loggedIn) {
        this.isLoadingIndictor = isLoadingIndictor;
        this.loggedIn = loggedIn;
    }

    @Override
    public Unit invoke(Object scope, y1.s_2 composer, Integer changed) {
        if (isLoadingIndictor && loggedIn) CircularProgressIndicatorKt.CircularProgressIndicator(null, null, composer.getComposer(), 0, 3);
        return Unit.INSTANCE;
    }
}
