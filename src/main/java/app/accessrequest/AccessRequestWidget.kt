/*
 * Defines the access request widget and the pieces it draws. c fills the lateinit fields from the
 * entry point, then hands WidgetLambda kind 0 to r0_2.a. That lambda reads the three keys from the
 * stored state and passes them to StatusMessageContent, which picks showMessage or
 * showAccessRequestButton. Each show method folds its arguments into the changed flags and
 * compares them with a mask. It then stores a restart lambda that carries the same arguments
 * whenever composer.s() returns a scope.
 */
package app.accessrequest

import android.content.Context
import app.api.PasswordRequestApi
import app.util2.ProductVersionCompat
import com.calvodex.pam360.preferences.LoginPreferences
import app.util.td_2
import fb.a0_2
import fb.b0_2
import fb.c0_2
import fb.z_2
import h6.o0_2
import h6.r0_2

class AccessRequestWidget : o0_2() {
    val stateStore = AccessRequestStateDefinition

    companion object {
        /**
         * WidgetLambda kind 0 reads these keys. Missing values fall back to 0 requests, not
         * loading, and error code -1.
         */
        val REQUESTS_COUNT_KEY = w5.d_2("requests_count_key")
        val IS_LOADING_KEY = w5.d_2("is_loading")
        val ERROR_CODE_KEY = w5.d_2("error_code_key")
    }

    /**
     * These fields are set only in c and read by StatusMessageContent, so content that runs before
     * c would throw UninitializedPropertyAccessException.
     */
    lateinit var loginPreferences: LoginPreferences
    lateinit var productVersionCompat: ProductVersionCompat
    lateinit var sessionManager: PasswordRequestApi

    override fun b(): q6.g_2 {
        return stateStore
    }

    override suspend fun c(context: Context) {
        // The fields are assigned before the content lambda is created, because
        // StatusMessageContent reads them when it runs.
        val entryPointState = td_2.a(context.applicationContext, AccessRequestWidgetEntryPoint::class.java)
        loginPreferences = entryPointState.loginPreferences
        productVersionCompat = entryPointState.productVersionInfo
        sessionManager = entryPointState.passwordRequestApi
        r0_2.a(g2.s_2(2109716162, WidgetLambda(0, this, context), true))
    }

    // Status message shown in a padded box, e.g. for login, session or error states
    fun showMessage(
        context: Context, message: String, isButtonEmpty: Boolean, isButtonAbsent: Boolean, composer: y1.s_2, changed: Int
    ) {
        composer.d0(-1861139575)
        // Each argument adds one of two flag values, and the combined value masked with 0x2493
        // must equal exactly 9362 before composer.B() is consulted. For example, with changed 3456
        // from StatusMessageContent and every h and f check false, 2|3456|16|8192 = 11666, and
        // 11666 and 0x2493 = 9362.
        if ((((if (composer.h(context)) 4 else 2) or changed or (if (composer.f(message)) 32 else 16) or
                    (if (composer.h(this)) 16384 else 8192)) and 0x2493) == 9362 && composer.B()
        ) {
            composer.U()
        } else {
            val modifier = a0_2.b(f6.l.a, 8.0f)
            val background = s6.h_2(t2.q_2.b)
            z_2.a(
                c0_2.d(modifier.d(f6.c_2(background))),
                g2.t_2.e(62109651, MessageBoxContent(this, isButtonAbsent, isButtonEmpty, context, message), composer),
                composer,
                3072
            )
        }
        val scope = composer.s()
        if (scope != null) {
            scope.d = MessageRestartLambda(this, context, message, isButtonEmpty, isButtonAbsent, changed)
        }
    }

    // Row holding the loading indicator
    fun showLoadingIndicator(loggedIn: Boolean, isLoadingIndictor: Boolean, composer: y1.s_2, changed: Int) {
        composer.d0(1638361462)
        // Bits 1-2 and bits 4-5 are computed only when the caller left them zero.
        // AccessRequestColumnContent passes 48, so only loggedIn is checked: with g false, 2|48 =
        // 50, and 50 and 0x13 = 18.
        var dirty = if ((changed and 6) == 0) (if (composer.g(loggedIn)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.g(isLoadingIndictor)) 32 else 16)
        }
        if ((dirty and 0x13) == 18 && composer.B()) {
            composer.U()
        } else {
            b0_2.a(
                c0_2.b(f6.l.a), 1, 1,
                g2.t_2.e(-1471776622, LoadingIndicatorContent(isLoadingIndictor, loggedIn), composer),
                composer, 3072, 0
            )
        }
        val scope = composer.s()
        if (scope != null) {
            scope.d = LoadingIndicatorRestartLambda(this, loggedIn, isLoadingIndictor, changed)
        }
    }

    // Box with the request count, opening the access request screen when tapped
    fun showAccessRequestButton(
        context: Context,
        message: String,
        isLoading: Boolean,
        composer: y1.s_2,
        changed: Int,
    ) {
        composer.d0(179315139)
        // With changed 384 from StatusMessageContent and every check false, 2|384|16|1024|8192 =
        // 9618, and 9618 masks to 9362.
        if ((((if (composer.h(context)) 4 else 2) or changed or (if (composer.f(message)) 32 else 16) or
                    (if (composer.g(isLoading)) 2048 else 1024) or
                    (if (composer.h(this)) 16384 else 8192)) and 0x2493) == 9362 && composer.B()
        ) {
            composer.U()
        } else {
            val modifier = a0_2.b(f6.l.a, 8.0f)
            val background = s6.h_2(t2.q_2.b)
            z_2.a(
                c0_2.d(modifier.d(f6.c_2(background))),
                g2.t_2.e(-329500999, AccessRequestColumnContent(this, isLoading, context, message), composer),
                composer,
                3072
            )
        }
        val scope = composer.s()
        if (scope != null) {
            scope.d = AccessRequestButtonRestartLambda(this, context, message, isLoading, changed)
        }
    }
}
