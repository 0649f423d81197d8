/*
 * Base bottom sheet that shows a vertical list made of a subclass's item adapter plus a footer.
 * Subclasses supply the title, info message, adapter and footer. onCreateView inflates the binding
 * first. onViewCreated then creates the adapter and footer and wires them into the list, so the
 * lateinit fields can be read only from that point on.
 */
package com.calvodex.pam360.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.ui.PamBottomSheet
import databinding.SpinnerBottomSheetBinding
import app.spinner.SpinnerAdapter
import spinner.SpinnerFooter
import util.concat

abstract class PagingSpinnerBottomSheet<T> : PamBottomSheet() {

    private lateinit var binding: SpinnerBottomSheetBinding
    private lateinit var adapter: SpinnerAdapter<T>
    private lateinit var footer: SpinnerFooter<T>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = SpinnerBottomSheetBinding.inflate(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both are created again on each onViewCreated, so a recreated view gets new instances
        // rather than the ones from the previous view.
        adapter = createAdapter()
        footer = createFooter()

        binding.apply {
            // The list is shown when the sheet opens.
            spinnerView.isVisible = true
            titleView.text = getHeaderTitle()

            val infoMessage = getInfoMessage()
            // An empty message leaves the info image and text at the visibility the layout gives
            // them. A non-empty message shows both.
            if (infoMessage.isNotEmpty()) {
                infoImage.isVisible = true
                infoTextView.apply {
                    isVisible = true
                    text = infoMessage
                }
            }

            spinnerView.apply {
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                // The qualified this is needed because a bare adapter inside spinnerView.apply
                // refers to the RecyclerView's own property. concat receives the item adapter
                // first and the footer second.
                adapter = concat(this@PagingSpinnerBottomSheet.adapter, footer)
            }
        }
    }

    abstract fun getHeaderTitle(): String
    abstract fun createAdapter(): SpinnerAdapter<T>
    abstract fun createFooter(): SpinnerFooter<T>
    abstract fun getInfoMessage(): String
}
