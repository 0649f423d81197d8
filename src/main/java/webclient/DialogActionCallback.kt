package webclient

import android.content.DialogInterface
import app.login.bindings.LoginViewModel

/**
 * A dialog's callback on a view model; [kind] picks the body. 4: the settings' failed logout is shown,
 * so its result is consumed and a new observer does not show it again.
 */
class DialogActionCallback(private val viewModel: LoginViewModel, private val kind: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        if (kind == 4) viewModel.combinedResult.value = null
    }
}
