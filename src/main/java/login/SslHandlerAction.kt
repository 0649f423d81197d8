package login

import android.content.DialogInterface
import android.webkit.SslErrorHandler

/** The answer to a web page's certificate prompt: kind 1 refuses the page, any other kind loads it. */
class SslHandlerAction(private val handler: SslErrorHandler?, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 1) handler?.cancel() else handler?.proceed()
    }
}
