/*
 * Shows a bottom sheet listing strings with one preselected, and reports the tapped item to
 * whichever listener hosts it. Arguments are read once in onCreate, the view is inflated in
 * onCreateView, and onViewCreated feeds the stored values into a new list adapter. A tap reports
 * the position, item text and request code, then dismisses the sheet.
 */
package app.spinner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseBottomSheetFragment
import app.coroutine.ItemClickCallback
import app.databinding.BottomSheetSpinnerBinding

class SpinnerBottomSheetFragment : BaseBottomSheetFragment() {

    private lateinit var binding : BottomSheetSpinnerBinding

    private var title: String = ""

    private var spinnerItems: List<String> = emptyList()

    private var selectedOrdinal: Int = 0

    private var requestCode: String = ""

    private var infoText: String? = null

    private var listener: SpinnerSelectionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The parent fragment is preferred over the activity; if neither implements
        // SpinnerSelectionListener, a tap only dismisses the sheet.
        listener = (parentFragment as? SpinnerSelectionListener) ?: (activity as? SpinnerSelectionListener)

        arguments?.let {
            title = it.getString(ARG_TITLE,"")
            // A missing array leaves the list empty instead of failing.
            spinnerItems = it.getStringArray(ARG_SPINNER_LIST)?.toList() ?: emptyList()
            selectedOrdinal = it.getInt(ARG_SELECTED_ORDINAL, 0)
            requestCode = it.getString(ARG_REQUEST_CODE, "")
            infoText = it.getString(ARG_INFO)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = BottomSheetSpinnerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleText.text = title

        // Both info views are made visible only when ARG_INFO was supplied; otherwise they keep
        // the visibility set in the layout.
        infoText?.let {
            binding.infoImage.visibility = View.VISIBLE
            binding.infoText.visibility = View.VISIBLE
            binding.infoText.text = it
        }

        // Initialize and configure the RecyclerView
        val spinnerRecyclerView = binding.spinnerList
        spinnerRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Create the adapter with the click handler and set the items
        val adapter = SpinnerAdapter(ItemClickCallback(this))
        adapter.items = spinnerItems
        adapter.selectedPosition = selectedOrdinal
        spinnerRecyclerView.adapter = adapter

    }

    /**
     * position indexes spinnerItems directly, so it must lie within 0 until its size.
     */
    fun onSpinnerItemClick(position: Int) {
        // Handle item click event
        listener?.onItemSelected(position, spinnerItems[position], requestCode)
        dismiss()
    }

    /**
     * Keys under which callers put the arguments that onCreate reads.
     */
    companion object {
        const val ARG_TITLE = "arg_title"

        const val ARG_SPINNER_LIST = "arg_spinner_list"

        const val ARG_SELECTED_ORDINAL = "arg_selected_ordinal"

        const val ARG_REQUEST_CODE = "arg_request_code"

        const val ARG_INFO = "arg_info"
    }
}
