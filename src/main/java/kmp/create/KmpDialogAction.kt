/*
 * Handles taps on the create form's fields, with selector choosing the field. Selectors 0, 1, 2,
 * 10 and any value not otherwise listed open a spinner bottom sheet. The sheet lists that field's
 * options, preselects the view model's current index and carries its own tag. Selectors 3 to 9 and
 * 11 re-run one field's validation, passing false. A sheet opens only while no
 * SpinnerBottomSheetFragment is already shown in the child fragment manager, so repeated taps do
 * not stack sheets. Key-size and signature options come from the fragment's arrays, which the
 * algorithm updater replaces.
 */
package kmp.create

import com.calvodex.kmp.feature.create.KeyAlgorithm
import com.calvodex.kmp.feature.create.KeyStoreType
import com.calvodex.pam360.util.ValidityType
import com.calvodex.pam360.R
import app.util.AvatarUtils.isFragmentShown
import app.dialog.showSpinnerBottomSheet
import app.spinner.SpinnerBottomSheetFragment

internal class KmpDialogAction(private val selector: Int, private val fragment: KmpCreateFragment) : () -> Unit {
    override fun invoke() {
        when (selector) {
            0 -> {
                if (!isFragmentShown(fragment.childFragmentManager, SpinnerBottomSheetFragment::class)) {
                    val items = KeyAlgorithm.entries.map { it.keyAlg }
                    val currentIdx = fragment.viewModel.algorithmIndex.value!!
                    // The four sheets share one fragment class and differ only in the tag string
                    // passed here.
                    fragment.childFragmentManager.showSpinnerBottomSheet(fragment.getString(R.string.create_kmp_fragment_key_algorithm_label), items, currentIdx, "key_algorithm_tag", null)
                }
            }
            1 -> {
                if (!isFragmentShown(fragment.childFragmentManager, SpinnerBottomSheetFragment::class)) {
                    // These options reflect the last algorithm the updater applied, and the stored
                    // signature index must lie within them.
                    val items = fragment.signAlgs.toList()
                    val currentIdx = fragment.viewModel.signAlgIndex.value!!
                    fragment.childFragmentManager.showSpinnerBottomSheet(fragment.getString(R.string.create_kmp_fragment_signature_algorithm_label), items, currentIdx, "signature_algorithm_tag", null)
                }
            }
            2 -> {
                if (!isFragmentShown(fragment.childFragmentManager, SpinnerBottomSheetFragment::class)) {
                    val items = KeyStoreType.entries.map { it.type }
                    val currentIdx = fragment.viewModel.keystoreTypeIndex.value!!
                    fragment.childFragmentManager.showSpinnerBottomSheet(fragment.getString(R.string.create_kmp_fragment_keystore_type_label), items, currentIdx, "keystore_type_tag", null)
                }
            }
            // Each text field gets its own validator; none of these branches touches the view
            // model.
            3 -> fragment.validateCommonName(false)
            4 -> fragment.validateOrganizationUnit(false)
            5 -> fragment.validateOrganization(false)
            6 -> fragment.validateLocation(false)
            7 -> fragment.validateState(false)
            8 -> fragment.validateCountry(false)
            9 -> fragment.validateEmail(false)
            10 -> {
                if (!isFragmentShown(fragment.childFragmentManager, SpinnerBottomSheetFragment::class)) {
                    // Validity names are resolved from string resources each time the sheet opens,
                    // so they follow the current configuration.
                    val items = ValidityType.entries.map { fragment.getString(it.displayNameRes) }
                    val currentIdx = fragment.viewModel.validityIndex.value!!
                    fragment.childFragmentManager.showSpinnerBottomSheet(fragment.getString(R.string.create_kmp_fragment_validity_label), items, currentIdx, "validity_type_tag", null)
                }
            }
            11 -> fragment.validateValidity(false)
            else -> {
                if (!isFragmentShown(fragment.childFragmentManager, SpinnerBottomSheetFragment::class)) {
                    val items = fragment.keySizes.toList()
                    val currentIdx = fragment.viewModel.keySizeIndex.value!!
                    fragment.childFragmentManager.showSpinnerBottomSheet(fragment.getString(R.string.create_kmp_fragment_key_size_label), items, currentIdx, "key_size_tag", null)
                }
            }
        }
    }
}
