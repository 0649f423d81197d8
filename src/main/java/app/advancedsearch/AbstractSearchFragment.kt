/*
 * Base fragment for search screens: it inflates the shared advanced-search layout, binds it to the
 * search LiveData supplied by the subclass, and wires the search field, clear button and advanced
 * toggle before handing control to the subclass. The view must be created first because binding is
 * lateinit and is set only in onCreateView, which onViewCreated then relies on. Subclasses get
 * selectDefaultTab and then setupResultsList, in that order. The companion extension
 * updateEmptyView switches between the empty-state view and the results list.
 */
package app.advancedsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.clicks.SearchClickListener
import app.input.SearchEditorActionListener
import app.util.AvatarUtils
import com.calvodex.pam360.R
import com.calvodex.pam360.databinding.LayoutAdvanceSearchBinding

abstract class AbstractSearchFragment : Fragment() {

    companion object {

        /**
         * Shows exactly one of the empty view and the results list, and sets the image and message
         * only when empty; a non-null text wins over stringRes, so text = "abc" shows abc and text
         * = null shows the stringRes string.
         */
        fun AbstractSearchFragment.updateEmptyView(
            isEmpty: Boolean,
            @StringRes stringRes: Int = R.string.no_search_found,
            @DrawableRes drawableRes: Int = R.drawable.no_search_image,
            text: String? = null
        ) {
            binding.empty.root.visibility = if (isEmpty) {
                View.VISIBLE
            } else {
                View.GONE
            }

            binding.advanceSearchRecyclerView.visibility = if (isEmpty) {
                View.GONE
            } else {
                View.VISIBLE
            }

            if (isEmpty) {
                binding.empty.emptyImage.setImageResource(drawableRes)

                text?.also {
                    binding.empty.emptyText.text = it
                } ?: kotlin.run {
                    binding.empty.emptyText.setText(stringRes)
                }
            }
        }
    }

    lateinit var binding: LayoutAdvanceSearchBinding

    abstract fun setupResultsList()

    abstract fun selectDefaultTab()

    abstract fun clearSearchResults()

    abstract fun getSearchLiveData(): LiveData<*>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<LayoutAdvanceSearchBinding>(
            inflater,
            R.layout.layout_advance_search,
            container,
            false
        )

        // Needed so the layout's binding expressions observe searchLiveData within this fragment's
        // lifecycle.
        binding.lifecycleOwner = this

        binding.searchLiveData = getSearchLiveData()

        this.binding = binding

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Starts with clear disabled and the results list hidden until a search shows something.
        binding.searchMenuClear.run {
            isEnabled = false
        }.also {
            binding.advanceSearchRecyclerView.run {
                visibility = View.GONE
            }
        }

        binding.searchField.run {
            setOnEditorActionListener(SearchEditorActionListener(this@AbstractSearchFragment))
        }
        // Clear empties the field and the query, and with it the results.
        binding.searchMenuClear.setOnClickListener {
            binding.searchField.text.clear()
            @Suppress("UNCHECKED_CAST") (getSearchLiveData() as androidx.lifecycle.MutableLiveData<String>).value = ""
            it.isEnabled = false
        }

        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_search_close, null)

        binding.searchField.run {
            setHint(getString(R.string.advanced_search_fragment_search_field_hint, ""))

            AvatarUtils.setupSearchField(this, drawable, null)
        }

        binding.showAdvanced.setOnClickListener(SearchClickListener(this@AbstractSearchFragment))

        // Runs after every listener is set, so the subclass hooks see a fully wired view.
        selectDefaultTab()

        setupResultsList()
    }
}
