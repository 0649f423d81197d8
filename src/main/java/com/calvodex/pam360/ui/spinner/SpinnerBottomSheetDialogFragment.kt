/*
 * Shows a bottom sheet listing strings, marks one as current, and reports a different pick to
 * whichever host implements SpinnerSelectionListener. onCreate copies the title, list, current
 * index and request code from the arguments into fields. onViewCreated then hands them to a
 * SpinnerAdapter, whose click callback notifies the listener and closes the sheet.
 */
package com.calvodex.pam360.ui.spinner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.SpinnerBottomSheetBinding
import app.spinner.SpinnerAdapter
import app.spinner.SpinnerSelectionListener
import javax.inject.Inject

@AndroidEntryPoint
class SpinnerBottomSheetDialogFragment: BottomSheetDialogFragment() {

    private lateinit var binding: SpinnerBottomSheetBinding
    private var listener: SpinnerSelectionListener? = null
    private var title = ""
    private var spinnerList = ArrayList<String>()
    private var selectedOrdinal = 0
    private var requestCode = ""

    @Inject
    lateinit var settingsPreferences: SettingsPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent fragment is tried before the activity, so a sheet shown from a child fragment
        // reports to that fragment. If neither implements the interface, a pick only closes the
        // sheet.
        listener = parentFragment as? SpinnerSelectionListener
            ?: activity as? SpinnerSelectionListener
        // Missing arguments keep the defaults: an empty title and request code, an empty list and
        // index 0.
        arguments?.let {
            title = it.getString("arg_title", "")
            spinnerList = it.getStringArrayList("arg_spinner_list") ?: ArrayList()
            selectedOrdinal = it.getInt("arg_selected_ordinal", 0)
            requestCode = it.getString("arg_request_code", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SpinnerBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.title.text = title

        val layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = layoutManager

        binding.recyclerView.adapter = SpinnerAdapter { adapter, _, position ->
            adapter as SpinnerAdapter
            // -1 means there is no valid adapter position. Tapping the row that is already
            // selected closes the sheet without calling the listener.
            if (position != -1 && position != adapter.selectedOrdinal) {
                listener?.onItemSelected(title, position, requestCode)
            }
            dismiss()
        }.also {
            it.items = spinnerList
            it.selectedOrdinal = selectedOrdinal
        }
    }

}
