/*
 * Binds LoginViewModel to the login screen, redrawing only the parts marked stale in a bit set.
 * invalidateAll, setViewModel and onFieldChange set bits in dirtyFlags under the object lock and
 * ask for a rebind. executeBindings takes and clears the bits, then uses masks to pick its work.
 * Any bit refreshes the domain label and the LiveData registration, a view-model or full bit also
 * rewrites the username and password text, and only a full rebind attaches the text listeners.
 * Because the constructor calls invalidateAll, the first pass always does all three.
 */
package loginbinding

import android.util.SparseIntArray
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.LiveData
import androidx.databinding.adapters.TextViewBindingAdapter as BindingAdapters
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.ServerDetailsResponse
import androidx.databinding.DataBindingComponent as BindingComponent
import domain.DomainFormatter
import app.login.LoginViewModel

class LoginBindingImpl(
    component: BindingComponent?,
    root: View?,
    domainText: MaterialTextView?,
    loginButton: MaterialButton?,
    loginProgressBar: ProgressBar?,
    usernameInput: TextInputEditText?,
    usernameLayout: TextInputLayout?,
    passwordInput: TextInputEditText?,
    passwordLayout: TextInputLayout?
) : LoginBinding(component, root, domainText, loginButton, loginProgressBar, usernameInput, usernameLayout, passwordInput, passwordLayout) {
    // bit 0: selected domain LiveData, bit 1: view model, bit 2: full rebind
    var dirtyFlags: Long = 0
    /**
     * Maps view ids to the numbers 4 to 7 in a SparseIntArray.
     */
    companion object {
        @JvmField
        val sViewsWithIds = SparseIntArray().apply {
            put(R.id.userNameLayout, 4)
            put(R.id.passwordLayout, 5)
            put(R.id.loginButton, 6)
            put(R.id.loginProgressBar, 7)
        }
    }

    /**
     * Both listeners are made when the object is built and attached only on a full rebind.
     */
    var usernameListener: TextInverseBindingListener? = TextInverseBindingListener(this, 0)

    var passwordListener: TextInverseBindingListener? = TextInverseBindingListener(this, 1)

    init {
        // As the data-binding compiler's constructors end: everything is bound once.
        invalidateAll()
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this@LoginBindingImpl) {
            return dirtyFlags != 0L
        }
    }

    override fun invalidateAll() {
        synchronized(this@LoginBindingImpl) {
            // Assigns instead of OR-ing, because bit 2 alone passes all three masks in
            // executeBindings, so any earlier bits add nothing.
            dirtyFlags = 4L
        }
        requestRebind()
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // The cast throws ClassCastException if anything other than a LiveData or null is passed
        // in.
        `object` as LiveData<*>?
        when (localFieldId) {
            0 -> {
                synchronized(this@LoginBindingImpl) {
                    // Local field 0 is the selected-domain LiveData registered in executeBindings;
                    // a change there sets only bit 0, so the domain label is redrawn while the
                    // typed username and password stay untouched.
                    dirtyFlags = dirtyFlags or 0x1L
                }
                return true
            }
        }
        return false
    }

    override fun executeBindings() {
        var dirtyFlagsLocal: Long
        // Reading and clearing under the lock means a bit set by another thread lands either in
        // this pass or in the next, never lost between the read and the reset.
        synchronized(this) {
            // Capture dirty flags
            dirtyFlagsLocal = dirtyFlags
            dirtyFlags = 0L
        }

        val viewModelLocal = viewModel

        // Example: a LiveData change leaves flags 0x1, so only the 0x7 check passes; setViewModel
        // leaves 0x2, passing 0x7 and 0x6; invalidateAll leaves 0x4, passing all three.
        val dirtyCheck7 = dirtyFlagsLocal and 0x7L != 0L
        val dirtyCheck6 = dirtyFlagsLocal and 0x6L != 0L
        val dirtyCheck4 = dirtyFlagsLocal and 0x4L != 0L

        var domain: ServerDetailsResponse.Domain? = null
        var passwordVal: String? = null
        var primaryCredentialVal: String? = null

        if (dirtyCheck7) {
            // LiveData / Transformations
            val liveData = viewModelLocal?.selectedDomainLiveData
            // Registering under id 0 ties later value changes to case 0 in onFieldChange, and
            // redoing it on each pass follows a view model swapped in by setViewModel.
            updateLiveDataRegistration(0, liveData)
            domain = liveData?.value as ServerDetailsResponse.Domain?
            if (dirtyCheck6 && viewModelLocal != null) {
                primaryCredentialVal = viewModelLocal.primaryCredential
                passwordVal = viewModelLocal.password
            }
        }

        if (dirtyCheck7) {
            val domainName = domain?.let { d ->
                val context = domainText.context
                DomainFormatter.format(d, context)
            }
            // A null domain or null LiveData value sets the label to null, which empties it.
            domainText.text = domainName
        }

        if (dirtyCheck6) {
            BindingAdapters.setText(usernameInput, primaryCredentialVal)
            BindingAdapters.setText(passwordInput, passwordVal)
        }

        // Watchers are attached only on a full rebind, so a LiveData or view-model update does not
        // add them again.
        if (dirtyCheck4) {
            BindingAdapters.setTextWatcher(usernameInput, null, null, null, usernameListener)
            BindingAdapters.setTextWatcher(passwordInput, null, null, null, passwordListener)
        }
    }

    override fun setViewModel(viewModel: LoginViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x2L
        }
        notifyPropertyChanged(11)
        requestRebind()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean = false
}
