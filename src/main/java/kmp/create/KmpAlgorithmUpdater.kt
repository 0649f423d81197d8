/*
 * Updates the create form when the selected algorithm, key size or signature algorithm changes,
 * with selector choosing which. Selector 0 swaps the fragment's key-size and signature-algorithm
 * option arrays for the chosen algorithm. When the fragment's resetSelections flag is set, it also
 * resets both sub-indexes to 0. It then writes all three names into their text fields. Selectors 1
 * and other values only rewrite one text field.
 */
package kmp.create

import com.calvodex.kmp.feature.create.KeyAlgorithm

internal class KmpAlgorithmUpdater(private val selector: Int, private val fragment: KmpCreateFragment, private val viewModel: KmpCreateViewModel) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (selector) {
            0 -> {
                val selectedIdx = viewModel.algorithmIndex
                val selectedValidityIdx = viewModel.signAlgIndex
                val selectedKeySizeIndex = viewModel.keySizeIndex
                // The new algorithm index; a value matching none of DSA, RSA or EC leaves the
                // arrays and indexes as they were.
                val selectedIndex = p1 as Int?
                when {
                    selectedIndex == KeyAlgorithm.DSA.ordinal -> {
                        fragment.keySizes = KeyAlgorithm.DSA.keySizes.toTypedArray()
                        fragment.signAlgs = KeyAlgorithm.DSA.signAlg.toTypedArray()
                        if (fragment.resetSelections) {
                            // The old indexes may be out of range for the new algorithm's lists,
                            // so both go back to the first entry.
                            selectedKeySizeIndex.value = 0
                            selectedValidityIdx.value = 0
                        }
                    }
                    selectedIndex == KeyAlgorithm.RSA.ordinal -> {
                        fragment.keySizes = KeyAlgorithm.RSA.keySizes.toTypedArray()
                        fragment.signAlgs = KeyAlgorithm.RSA.signAlg.toTypedArray()
                        if (fragment.resetSelections) {
                            selectedKeySizeIndex.value = 0
                            selectedValidityIdx.value = 0
                        }
                    }
                    selectedIndex == KeyAlgorithm.EC.ordinal -> {
                        fragment.keySizes = KeyAlgorithm.EC.keySizes.toTypedArray()
                        fragment.signAlgs = KeyAlgorithm.EC.signAlg.toTypedArray()
                        if (fragment.resetSelections) {
                            selectedKeySizeIndex.value = 0
                            selectedValidityIdx.value = 0
                        }
                    }
                }
                // The names are read through the view model's stored indexes, not p1, with !!.
                // Each stored index must be non-null and within the current algorithm's lists, or
                // the lookup throws.
                fragment.binding.keyAlgorithmText.text = KeyAlgorithm.entries[selectedIdx.value!!].keyAlg
                fragment.binding.keySizeText.text = KeyAlgorithm.entries[selectedIdx.value!!].keySizes[selectedKeySizeIndex.value!!]
                fragment.binding.signatureAlgorithmText.text = KeyAlgorithm.entries[selectedIdx.value!!].signAlg[selectedValidityIdx.value!!]
            }
            1 -> {
                // p1 must be a non-null Int here, or the cast throws; it indexes the current
                // algorithm's key sizes.
                val index = p1 as Int
                fragment.binding.keySizeText.text = KeyAlgorithm.entries[viewModel.algorithmIndex.value!!].keySizes[index]
            }
            else -> {
                val index = p1 as Int
                fragment.binding.signatureAlgorithmText.text = KeyAlgorithm.entries[viewModel.algorithmIndex.value!!].signAlg[index]
            }
        }
    }
}
