/*
 * Shows a bottom sheet with a title and a message, both read from the fragment arguments when the
 * view is created.
 */
package app.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.login.TermsBottomSheetBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class TermsBottomSheetFragment : BottomSheetDialogFragment() {

    private lateinit var title: String
    private lateinit var message: String

    private lateinit var binding: TermsBottomSheetBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without attaching it to the container; the returned root becomes
        // the sheet's content.
        binding = TermsBottomSheetBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null arguments leave title and message uninitialised, so the binding below throws
        // UninitializedPropertyAccessException; a missing key throws at the !! instead.
        arguments?.let {
            title = it.getString("argument_title")!!
            message = it.getString("argument_message")!!
        }

        binding.apply {
            titleText.text = title
            messageText.text = message
        }
    }
}
