/*
 * Acts as the content lambda that both widgets hand to r0_2.a, with kind choosing which one. Kind
 * 0 reads the request count, the loading flag and the error code from the state object returned by
 * composer.j for the same local, reading it three times. It applies defaults and wraps
 * StatusMessageContent in y_2.a. Kind 1 forwards to showSmartLoginButton, and any other kind draws
 * nothing and still returns Unit.
 */
package app.accessrequest

import android.content.Context
import fb.c0_2
import fb.y_2

/**
 * kind selects the content: 0 is the access request widget, 1 the smart login button (the
 * Material dialogs of kinds 2 and 3 are left out: nothing builds them). first and second are cast
 * per kind, so a mismatched pair throws ClassCastException.
 */
class WidgetLambda(
    private val kind: Int, private val first: Any, private val second: Any,
) : Function2<Any?, Any?, Any?> {
    override operator fun invoke(p0: Any?, p1: Any?): Any {
        when (kind) {
            // Access request widget: reads the widget state and shows the matching content
            0 -> {
                val composer = p0 as y1.s_2
                // p1 carries the changed flags, but only its low two bits are tested, and they
                // must equal 2 to reach composer.B().
                if (((p1 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.U()
                } else {
                    val requestsCountKey = AccessRequestWidget.REQUESTS_COUNT_KEY
                    composer.c0(1333953144)
                    composer.c0(-534706435)
                    val stateLocal = f6.h_2.c
                    val countState = composer.j(stateLocal) as w5.a_2
                    composer.q(false)
                    val countValue = countState.c(requestsCountKey)
                    composer.q(false)
                    // The as Int? cast lets a missing key default to 0, but a stored value of
                    // another type throws ClassCastException.
                    val requestCount = (countValue as Int?) ?: 0
                    val isLoadingKey = AccessRequestWidget.IS_LOADING_KEY
                    composer.c0(1333953144)
                    composer.c0(-534706435)
                    val loadingState = composer.j(stateLocal) as w5.a_2
                    composer.q(false)
                    val loadingValue = loadingState.c(isLoadingKey)
                    composer.q(false)
                    val isLoading = (loadingValue as Boolean?) ?: false
                    val errorCodeKey = AccessRequestWidget.ERROR_CODE_KEY
                    composer.c0(1333953144)
                    composer.c0(-534706435)
                    val errorState = composer.j(stateLocal) as w5.a_2
                    composer.q(false)
                    val errorValue = errorState.c(errorCodeKey)
                    composer.q(false)
                    // Because -1 is not 404, a missing error code never selects the unreachable
                    // message.
                    val errorCode = (errorValue as Int?) ?: -1
                    val modifier = c0_2.a(f6.l.a)
                    // first and second are the widget and the context that AccessRequestWidget.c
                    // passes in.
                    val content = g2.t_2.e(
                        -899983708,
                        StatusMessageContent(first as AccessRequestWidget, second as Context, errorCode, requestCount, isLoading),
                        composer
                    )
                    y_2.a(modifier, n6.c_2.d, content, composer, 384, 0)
                }
            }
            1 -> {
                // Kind 1 passes changed 0, so inside showSmartLoginButton only the context check
                // decides.
                val composer = p0 as y1.s_2
                if (((p1 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.U()
                } else {
                    (first as SmartLoginWidget).showSmartLoginButton(second as Context, composer, 0)
                }
            }
        }
        return Unit
    }
}
