/*
 * c hands WidgetLambda kind 1 to r0_2.a, and that lambda calls showSmartLoginButton with changed
 * 0.
 */
package app.accessrequest

import android.content.Context
import android.content.Intent
import app.coroutine.ComposableRestartLambda
import com.calvodex.pam360.ui.shortcut.ShortcutActivity
import fb.a0_2
import fb.c0_2
import fb.z_2
import h6.o0_2
import h6.r0_2

/*
 * Smart Login widget: a single button that opens ShortcutActivity with the smart login destination.
 */
class SmartLoginWidget : o0_2() {

    override suspend fun c(context: Context) {
        r0_2.a(g2.s_2(154133132, WidgetLambda(1, this, context), true))
    }

    fun showSmartLoginButton(context: Context, composer: y1.s_2, changed: Int) {
        composer.d0(-1015971237)
        // Only the context flag is folded in here: with changed 0 and h false, 2 and 3 = 2.
        if ((((if (composer.h(context)) 4 else 2) or changed) and 3) == 2 && composer.B()) {
            composer.U()
        } else {
            val modifier = a0_2.b(f6.l.a, 8.0f)
            val background = s6.h_2(t2.q_2.b)
            val boxModifier = c0_2.d(modifier.d(f6.c_2(background)))
            // Unlike the access request box, this tap action is attached every time, and its extra
            // value is the only difference between the two intents.
            val intent = Intent(context, ShortcutActivity::class.java)
            intent.putExtra("shortcut_destination", "smart_login")
            val action = i6.h_2.a(intent)
            z_2.a(
                boxModifier.d(g6.b_2(action)),
                g2.t_2.e(-88244315, WidgetTextContent(context, 4), composer),
                composer,
                3072
            )
        }
        val scope = composer.s()
        if (scope != null) {
            // When composer.s() returns null, nothing is stored.
            scope.d = ComposableRestartLambda(changed, 2, this, context)
        }
    }
}
