package app.coroutine

import android.content.Context
import app.accessrequest.SmartLoginWidget

/** A composable's restart block whose kind picks the call run again: 2 the smart-login widget's button. */
class ComposableRestartLambda(private val changed: Int, private val kind: Int, private val owner: Any, private val argument: Any) :
    Function2<y1.s_2, Int, Unit> {
    override fun invoke(composer: y1.s_2, ignored: Int) {
        if (kind == 2) (owner as SmartLoginWidget).showSmartLoginButton(argument as Context, composer, changed or 1)
    }
}
