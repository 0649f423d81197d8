/*
 * Checks the certificate or CSR form's fields as the user types, then builds a request body and
 * starts the create call. The view model holds each picker's index, the fragment's observers
 * redraw the pickers from those indices, and onItemSelected writes new choices back. A CSR passed
 * in the activity's intent fills the form once, when the fragment is first created. Before
 * submitting, the form's own checks must pass, and every picker index must already hold a value.
 */
package kmp.create

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.spinner.SpinnerSelectionListener
import app.telnovan.FunctionObserverAdapter
import com.calvodex.kmp.feature.create.CertificateManagement
import com.calvodex.kmp.feature.create.KeyAlgorithm
import com.calvodex.kmp.feature.create.KeyStoreType
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.CSRListDetail
import com.calvodex.pam360.data.model.KmpCreateRequestBody
import com.calvodex.pam360.util.ValidityType
import kotlinx.coroutines.launch

/**
 * The form that creates a certificate or a CSR, as "create_title" says: the subject fields,
 * checked when they lose focus and again on done, and the pickers. The view model belongs to the
 * activity, so the choices survive a rotation.
 */
class KmpCreateFragment : Fragment(), SpinnerSelectionListener {

    /**
     * This is assigned in onCreateView, so it must not be read before that call.
     */
    lateinit var binding: FragmentKmpCreateBinding

    /**
     * ViewModelLazy takes the store, factory and extras producers in that order, so accessor cases
     * 0, 2 and 1 supply them. The view model is created the first time this property is read.
     */
    internal val viewModel: KmpCreateViewModel by ViewModelLazy(
        KmpCreateViewModel::class,
        { KmpActivityAccessor(0, this)() as ViewModelStore },
        { KmpActivityAccessor(2, this)() as ViewModelProvider.Factory },
        { KmpActivityAccessor(1, this)() as CreationExtras }
    )

    var keySizes: Array<String> = KeyAlgorithm.RSA.keySizes.toTypedArray()
    var signAlgs: Array<String> = KeyAlgorithm.RSA.signAlg.toTypedArray()

    /** Set when the user picks another algorithm, so that its own first key size and signature are taken. */
    var resetSelections = false

    var isCompleted = false

    /**
     * This is worked out again on every read, and requireArguments throws if the fragment was
     * given no arguments.
     */
    private val isCsr get() = requireArguments().getString("create_title") == CertificateManagement.CSR.certType

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentKmpCreateBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form is filled only when there is no saved state, so after a rotation the fields
        // that Android restores are not overwritten with the CSR's values.
        if (savedInstanceState == null) fillFromCsr()
        with(binding) {
            keyAlgorithmText.setOnClickListener { KmpDialogAction(0, this@KmpCreateFragment)() }
            signatureAlgorithmText.setOnClickListener { KmpDialogAction(1, this@KmpCreateFragment)() }
            keystoreTypeText.setOnClickListener { KmpDialogAction(2, this@KmpCreateFragment)() }
            validityTypeText.setOnClickListener { KmpDialogAction(10, this@KmpCreateFragment)() }
            keySizeText.setOnClickListener { KmpDialogAction(12, this@KmpCreateFragment)() }
            // The seven subject fields get checks 3 to 9 in list order: the common name gets 3,
            // the country 8 and the email 9. The validity field gets 11, and the picker actions
            // use 0, 1, 2, 10 and 12.
            listOf(commonNameField, orgUnitField, orgField, locationField, stateField, countryField, emailField).forEachIndexed { i, field ->
                field.onFocusLost(KmpDialogAction(3 + i, this@KmpCreateFragment))
            }
            validityField.onFocusLost(KmpDialogAction(11, this@KmpCreateFragment))
            kmpDoneBtn.setOnClickListener { submit() }
        }
        // The observers are tied to the view's lifecycle, so they stop when the view is destroyed.
        // LiveData passes each one its current value as soon as it starts observing.
        val owner = viewLifecycleOwner
        viewModel.createState.observe(owner, FunctionObserverAdapter(0, KmpStateHandler(0, this)))
        viewModel.keystoreTypeIndex.observe(owner, FunctionObserverAdapter(0, KmpStateHandler(1, this)))
        viewModel.validityIndex.observe(owner, FunctionObserverAdapter(0, KmpStateHandler(2, this)))
        viewModel.algorithmIndex.observe(owner, FunctionObserverAdapter(0, KmpAlgorithmUpdater(0, this, viewModel)))
        viewModel.keySizeIndex.observe(owner, FunctionObserverAdapter(0, KmpAlgorithmUpdater(1, this, viewModel)))
        viewModel.signAlgIndex.observe(owner, FunctionObserverAdapter(0, KmpAlgorithmUpdater(2, this, viewModel)))
    }

    private fun EditText.onFocusLost(check: KmpDialogAction) = setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) check() }

    /** A CSR opened from the list fills the form with its subject and key choices. */
    private fun fillFromCsr() {
        // With no CSR extra, the form stays blank and keeps the view model's indices.
        val json = requireActivity().intent.getStringExtra(app.csr.AppConstants.CSR_DETAILS) ?: return
        val csr = viewModel.gsonUtil.getGson().fromJson(json, CSRListDetail::class.java)
        binding.commonNameField.setText(csr.domainName)
        binding.emailField.setText(csr.notifyEmail)
        // Names are matched without regard to case, and a value that matches nothing leaves that
        // index as it was.
        KeyAlgorithm.entries.indexOfFirst { it.keyAlg.equals(csr.keyAlgorithm, true) }.takeIf { it >= 0 }?.let { viewModel.algorithmIndex.value = it }
        // The !! means algorithmIndex must already hold a value. Key size and signature are then
        // searched only in this algorithm's lists, and a key strength of 2048 is looked up as
        // "2048".
        val algorithm = KeyAlgorithm.entries[viewModel.algorithmIndex.value!!]
        algorithm.keySizes.indexOf(csr.keyStrength.toString()).takeIf { it >= 0 }?.let { viewModel.keySizeIndex.value = it }
        algorithm.signAlg.indexOfFirst { it.equals(csr.signatureAlgorithm, true) }.takeIf { it >= 0 }?.let { viewModel.signAlgIndex.value = it }
        binding.validityField.setText(csr.validity)
        KeyStoreType.entries.indexOfFirst { it.type.equals(csr.keyStoreType, true) }.takeIf { it >= 0 }?.let { viewModel.keystoreTypeIndex.value = it }
    }

    /**
     * resetSelections is set before the index changes, so the algorithm observer sees it. A
     * request code that is not listed here is ignored.
     */
    override fun onItemSelected(position: Int, spinnerText: String, requestCode: String) {
        when (requestCode) {
            "key_algorithm_tag" -> {
                resetSelections = true
                viewModel.algorithmIndex.value = position
            }
            "signature_algorithm_tag" -> viewModel.signAlgIndex.value = position
            "keystore_type_tag" -> viewModel.keystoreTypeIndex.value = position
            "validity_type_tag" -> viewModel.validityIndex.value = position
            "key_size_tag" -> viewModel.keySizeIndex.value = position
        }
    }

    fun validateCommonName(isSubmit: Boolean): Boolean {
        // isNotBlank treats a field holding only spaces as empty.
        val ok = binding.commonNameField.text.isNotBlank()
        binding.commonNameField.error = if (ok) null else getString(R.string.error_field_required)
        return ok
    }

    fun validateOrganizationUnit(isSubmit: Boolean) = true
    fun validateOrganization(isSubmit: Boolean) = true
    fun validateLocation(isSubmit: Boolean) = true
    fun validateState(isSubmit: Boolean) = true

    fun validateCountry(isSubmit: Boolean): Boolean {
        val text = binding.countryField.text.toString()
        // An empty field passes. Otherwise it needs exactly two letters, so "DE" passes but "D1"
        // and "DEU" fail, and isLetter accepts letters from any script.
        val ok = text.isEmpty() || text.length == 2 && text.all { it.isLetter() }
        binding.countryField.error = if (ok) null else getString(R.string.create_kmp_fragment_country_error)
        return ok
    }

    fun validateEmail(isSubmit: Boolean): Boolean {
        val text = binding.emailField.text.toString()
        // An empty field passes, and otherwise the whole text must match Android's email pattern.
        val ok = text.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(text).matches()
        binding.emailField.error = if (ok) null else getString(R.string.invalid_email_address_indication_message)
        return ok
    }

    fun validateValidity(isSubmit: Boolean): Boolean {
        // Text that doesn't parse, including a number too large for a Long, counts as 0. So "abc",
        // "0" and "-5" fail and "365" passes.
        val ok = (binding.validityField.text.toString().toLongOrNull() ?: 0L) > 0L
        binding.validityField.error = if (ok) null else getString(R.string.create_kmp_fragment_validity_error)
        return ok
    }

    /** While a request runs the form is locked under the overlay. */
    fun setFormEnabled(enabled: Boolean) {
        with(binding) {
            // Passing false disables the fields, removes the done button from the layout and shows
            // the dimmer and spinner. Passing true reverses each of these.
            listOf(commonNameField, orgUnitField, orgField, locationField, stateField, countryField, emailField, validityField,
                keyAlgorithmText, keySizeText, signatureAlgorithmText, keystoreTypeText, validityTypeText).forEach { it.isEnabled = enabled }
            kmpDoneBtn.isVisible = enabled
            loadingLayout.dimmer.isGone = enabled
            loadingLayout.dialogView.isInvisible = enabled
        }
    }

    /** Empties the field that has the focus. */
    fun clearInput() {
        (requireActivity().currentFocus as? EditText)?.text?.clear()
    }

    private fun submit() {
        // The list runs all four checks before any() looks at them, so every bad field shows its
        // error at once instead of stopping at the first.
        val checks = listOf(validateCommonName(true), validateCountry(true), validateEmail(true), validateValidity(true))
        if (checks.any { !it }) return
        // Every picker index is read with !!, so each one must hold a value by now. The toLong
        // below is only reached after validateValidity has passed.
        val algorithm = KeyAlgorithm.entries[viewModel.algorithmIndex.value!!]
        val body = with(binding) {
            KmpCreateRequestBody(
                cName = commonNameField.text.toString().trim(), altName = "", orgUnit = orgUnitField.text.toString().trim(),
                org = orgField.text.toString().trim(), location = locationField.text.toString().trim(), state = stateField.text.toString().trim(),
                country = countryField.text.toString().trim(), keyAlgorithm = algorithm.keyAlg,
                keySize = algorithm.keySizes[viewModel.keySizeIndex.value!!], signatureAlgorithm = algorithm.signAlg[viewModel.signAlgIndex.value!!],
                storeType = KeyStoreType.entries[viewModel.keystoreTypeIndex.value!!].type,
                validityType = ValidityType.entries[viewModel.validityIndex.value!!].name,
                validity = validityField.text.toString().toLong(), password = "", email = emailField.text.toString().trim()
            )
        }
        // The call runs in the view's lifecycle scope, which cancels it when the view is
        // destroyed. Mode 1 is used for a CSR and 0 for a certificate.
        viewLifecycleOwner.lifecycleScope.launch { KmpCreateRequestCoroutine(if (isCsr) 1 else 0, viewModel, body) }
    }
}
