package util

import android.content.Context
import android.view.View
import app.util.AvatarUtils
import app.util2.showShortToast

/** The view helpers under the name that the accounts list calls them by. */
object ViewUtils {
    fun hideKeyboard(view: View) = AvatarUtils.hideKeyboard(view)

    fun showMessage(context: Context, message: String) = context.showShortToast(message)
}
