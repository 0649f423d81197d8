/*
 * Binds the certificate and CSR form's views by id when it is constructed, and inflates the form
 * through DataBindingUtil. A view model and its observers fill the fields and pickers, and the
 * nested overlay covers the form while a request runs. Every view is looked up once, when the
 * binding is created, so each id must be in the inflated layout by then.
 */
package kmp.create

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import databinding.PlainBinding

/** The certificate and CSR form (layout fragment_kmp_create): its fields, pickers, done button and loading overlay. */
class FragmentKmpCreateBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * This field is also read under the name nameField below, so both names give the same
     * EditText.
     */
    @JvmField val commonNameField: EditText = root.findViewById(R.id.commonNameField)

    /** The name field, under the name that the click holder reads. */
    val nameField: EditText get() = commonNameField
    @JvmField val orgUnitField: EditText = root.findViewById(R.id.orgUnitField)
    @JvmField val orgField: EditText = root.findViewById(R.id.orgField)
    @JvmField val locationField: EditText = root.findViewById(R.id.locationField)
    @JvmField val stateField: EditText = root.findViewById(R.id.stateField)
    @JvmField val countryField: EditText = root.findViewById(R.id.countryField)
    @JvmField val emailField: EditText = root.findViewById(R.id.emailField)
    @JvmField val validityField: EditText = root.findViewById(R.id.validityField)
    @JvmField val validityTypeText: TextView = root.findViewById(R.id.validityTypeText)
    @JvmField val keyAlgorithmText: TextView = root.findViewById(R.id.keyAlgorithmText)
    @JvmField val keySizeText: TextView = root.findViewById(R.id.keySizeText)
    @JvmField val signatureAlgorithmText: TextView = root.findViewById(R.id.signatureAlgorithmText)
    @JvmField val keystoreTypeText: TextView = root.findViewById(R.id.keystoreTypeText)
    @JvmField val kmpDoneBtn: Button = root.findViewById(R.id.kmpDoneBtn)
    /**
     * The overlay looks up its dimmer and progress bar inside the included layout's root, not
     * inside the whole form, so their ids only need to be unique within that included layout.
     */
    @JvmField val loadingLayout = LoadingOverlay(root.findViewById(R.id.loadingLayout))

    /** The overlay shown while the request runs. */
    class LoadingOverlay(root: View) {
        @JvmField val dimmer: View = root.findViewById(R.id.dimmer)
        @JvmField val dialogView: ProgressBar = root.findViewById(R.id.dialogView)
    }

    /**
     * DataBindingUtil.inflate infers the binding type from the return type, so the binding that it
     * creates for fragment_kmp_create is handed back as this class. Passing false for
     * attachToParent leaves it to the fragment manager to add the root to the container.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentKmpCreateBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_kmp_create, parent, attachToParent)
    }
}
