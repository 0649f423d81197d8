package ch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** The base of the app's alert dialog fragments; one with its own content view gives it here. */
abstract class BaseDialogFragment : DialogFragment() {

    /** The dialog's own content view, once [createView] has made it; none by default. */
    open val rootView: View?
        get() = null

    /** Makes the dialog's own content view; none by default. */
    open fun createView(inflater: LayoutInflater, container: ViewGroup?): View? = null
}
