/*
 * Shows an advanced search screen whose results come from a view model shared with the host
 * activity. The fragment inflates a data-binding layout and binds the view model and itself to it.
 * onViewCreated then sets up a non-scrolling results list, a clear icon on the search field and a
 * filter dialog launcher, and attaches an adapter that reports resource ids back to the view
 * model. Observers on that view model switch between the list and an empty view. When offline mode
 * is available, input is disabled and an offline prompt is shown; picking a resource opens the
 * accounts screen.
 */
package com.calvodex.pam360.ui.advanceSearch

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.calvodex.pam360.R
import com.calvodex.pam360.core.database.AppInMemoryDatabase
import com.calvodex.pam360.ui.accounts.AccountsActivity
import com.calvodex.pam360.util.ResourceFilter

import dagger.android.support.DaggerFragment
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_advance_search.*

import pam.android.app.databinding.FragmentAdvanceSearchBinding
import pam.android.app.ui.ViewModelFactory
import pam.android.app.ui.resource.ResourceAdapter
import app.search.AdvancedSearchViewModel
import pam.android.app.ui.search.filter.AdvanceSearchFilterHelper
import pam.android.app.util.addClearIcon

class AdvancedSearchFragment : DaggerFragment(), ResourceAdapter.ResourceSelectionListener {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var advancedSearchViewModel: AdvancedSearchViewModel

    @Inject
    lateinit var inMemoryDatabase: AppInMemoryDatabase

    private lateinit var resourceAdapter: ResourceAdapter

    private var filterHelper: AdvanceSearchFilterHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the activity as the store owner means every fragment in the same activity gets the
        // same view model instance; the factory is built from this fragment with a null second
        // argument.
        advancedSearchViewModel = ViewModelProvider(requireActivity(), viewModelFactory.create(this, null)).get(
            AdvancedSearchViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        val binding: FragmentAdvanceSearchBinding = FragmentAdvanceSearchBinding.inflate(inflater, container, false)
        binding.advancedSearchViewModel = advancedSearchViewModel
        binding.advanceSearchFragmentListener = this
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.advanceSearchRecyclerView)
        // Vertical scrolling is switched off for this list, so it never handles vertical drags
        // itself.
        val linearLayoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.layoutManager = linearLayoutManager
        swipeToRefresh.isEnabled = false
        // The list starts hidden and only appears once updateEmptyState is called with a non-empty
        // state.
        advanceSearchRecyclerView.visibility = View.GONE

        val drawableEndClose =
            resources.getDrawable(com.calvodex.pam360.R.drawable.ic_search_close, null)
        searchField.addClearIcon(drawableEndClose, null)
        advanceSearchFilterIcon.setOnClickListener {
            FilterDialog().show(parentFragmentManager, "advanceSearchFilter")
        }
        // The adapter's callback forwards its value to visibleResourceIdMerger.setA, so the view
        // model learns which resource ids the adapter passes out.
        resourceAdapter = ResourceAdapter(
            inMemoryDatabase,
            this,
            { advancedSearchViewModel.visibleResourceIdMerger.setA(it) },
            true
        )
        advanceSearchRecyclerView.adapter = resourceAdapter

        advancedSearchViewModel.searchResults.observe(
            viewLifecycleOwner,
            Observer { advanceSearchResults ->
                if (advanceSearchResults != null) {
                    // When results arrive, the empty view shows only if the adapter holds zero
                    // items. The non-null empty emptyText replaces the default message, so the
                    // message view is set to a blank string. With null results, isEmptyList is
                    // false, so the list is shown and the image argument is never applied.
                    updateEmptyState(resourceAdapter.itemCount == 0, emptyText = "")
                } else updateEmptyState(false, emptyImage = R.drawable.no_internet_image, emptyText = "")
            }
        )
        // These observers have empty bodies but still keep the LiveData active for as long as the
        // view exists.
        advancedSearchViewModel.inflightApiCalls.observe(viewLifecycleOwner, Observer { })
        advancedSearchViewModel.networkState.observe(viewLifecycleOwner, Observer { })
        advancedSearchViewModel.fetchState.observe(viewLifecycleOwner, Observer { })
        advancedSearchViewModel.networkErrorEvent.observe(
            viewLifecycleOwner,
            Observer { }
        )
        advancedSearchViewModel.searchText.observe(
            viewLifecycleOwner, Observer { }
        )
        // This runs last because setOfflineMode reads resourceAdapter.itemCount, and
        // resourceAdapter is a lateinit property assigned above.
        setOfflineMode(advancedSearchViewModel.isOfflineAvailable())

    }

    /**
     * Both inputs are enabled exactly when offline mode is not available, so search and filter
     * can't be used while the offline prompt is shown.
     */
    private fun setOfflineMode(isOfflineAvailable: Boolean) {
        requireView().findViewById<AppCompatImageView>(com.calvodex.pam360.R.id.advanceSearchFilterIcon).isEnabled = isOfflineAvailable.not()
        requireView().findViewById<TextInputEditText>(com.calvodex.pam360.R.id.searchField).isEnabled = isOfflineAvailable.not()
        if (isOfflineAvailable) {
            // No emptyText is passed here, so it stays null and the offline prompt string resource
            // is used as the message.
            updateEmptyState(isOfflineAvailable, emptyMessage = com.calvodex.pam360.R.string.advanced_search_fragment_offline_mode_prompt, emptyImage = com.calvodex.pam360.R.drawable.no_internet_image)
        }  else {
            updateEmptyState(isEmptyList = resourceAdapter.itemCount == 0, emptyImage = com.calvodex.pam360.R.drawable.no_search_image, emptyText = "")
        }
    }

    /**
     * Keeps the empty view and the list mutually exclusive. The image and message are only updated
     * when the list is empty. A non-null emptyText, even an empty one, takes priority over the
     * emptyMessage resource.
     */
    private fun updateEmptyState(
        isEmptyList: Boolean, emptyMessage: Int = com.calvodex.pam360.R.string.no_search_found, emptyImage: Int = com.calvodex.pam360.R.drawable.no_search_image, emptyText : String? = null
    ) {

        requireView().findViewById<View>(com.calvodex.pam360.R.id.emptyView)
            .isVisible = isEmptyList
        requireView().findViewById<RecyclerView>(com.calvodex.pam360.R.id.advanceSearchRecyclerView)
            .isVisible = isEmptyList.not()
        if (isEmptyList) {
            requireView().findViewById<View>(com.calvodex.pam360.R.id.emptyView)
                .findViewById<AppCompatImageView>(com.calvodex.pam360.R.id.avatar)
                .setImageResource(emptyImage)
            val messageView = requireView().findViewById<View>(com.calvodex.pam360.R.id.emptyView)
                .findViewById<AppCompatTextView>(com.calvodex.pam360.R.id.message)
            when {
               emptyText != null ->messageView.text = emptyText
                else ->messageView.setText(emptyMessage)
            }

        }
    }


    /**
     * Opens AccountsActivity for the chosen resource, passing its id, its name and
     * ResourceFilter.ALLMYPASSWORD as the view type in intent extras.
     */
    override fun onResourceSelected(resourceId: String, resourceName: String) {
        val intent = Intent(requireActivity(), AccountsActivity::class.java)
        intent.putExtra("extra_resource_id", resourceId)
        intent.putExtra("extra_resource_name", resourceName)
        intent.putExtra("extra_resource_view_type", ResourceFilter.ALLMYPASSWORD)
        startActivity(intent)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
