package webclient

import android.content.DialogInterface
import androidx.fragment.app.Fragment

/** A dialog button that ends something: kind 4, the rooted-device dialog's close, closes the app. */
class NegativeClickListener(private val owner: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            4 -> (owner as Fragment).requireActivity().finishAffinity()
        }
    }
}
