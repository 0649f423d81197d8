/*
 * Binds the personal passphrase screen's views and keeps the view model's passphrase in step with
 * what the user types: the init block tags the root and attaches a text watcher, and that watcher
 * writes into whichever view model is set at the moment of each edit.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.personal.passphrase.PersonalPassphraseViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import databinding.PlainBinding

/** The personal passphrase step (layout fragment_personal_passphrase); the field's text goes to the view model's passphrase. */
class FragmentPersonalPassphraseBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val backButton: MaterialButton = root.findViewById(R.id.backButton)
    @JvmField val refreshButton: MaterialButton = root.findViewById(R.id.refreshButton)
    @JvmField val personalAvatar: ImageView = root.findViewById(R.id.personalAvatar)
    @JvmField val animationPersonalAvatar: ImageView = root.findViewById(R.id.animationPersonalAvatar)
    @JvmField val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    @JvmField val infoTextView: TextView = root.findViewById(R.id.infoTextView)
    @JvmField val passphraseContainer: TextInputLayout = root.findViewById(R.id.passphraseContainer)
    @JvmField val passphraseField: TextInputEditText = root.findViewById(R.id.passphraseField)
    @JvmField val passphraseHelperTextView: TextView = root.findViewById(R.id.passphraseHelperTextView)
    @JvmField val confirmBtn: MaterialButton = root.findViewById(R.id.confirmBtn)

    /**
     * Nullable and assigned after inflation; edits made while it is null are dropped rather than
     * queued, so the view model must be set before the user can type, and a later assignment does
     * not receive text typed earlier.
     */
    var viewModel: PersonalPassphraseViewModel? = null

    init {
        setRootTag(root)
        // doAfterTextChanged fires after every change, including programmatic setText; a null
        // Editable becomes an empty string through orEmpty, so the view model never receives null
        // and clearing the field stores an empty string.
        passphraseField.doAfterTextChanged { text -> viewModel?.passphrase = text?.toString().orEmpty() }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPersonalPassphraseBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_personal_passphrase, parent, attachToParent)
    }
}
