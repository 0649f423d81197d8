/*
 * Connects the view model's LiveData to the search screen. Each observer is bound to the view
 * lifecycle, so it stops when the view is destroyed. The chosen column sets the field hint, and
 * results go to the resource adapter. The load state drives the refresh spinner, the footer and
 * the status messages. Changes to offline mode both trigger a column check and reset the footer.
 */
package app.search

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import app.telnovan.FunctionObserverAdapter
import app.ui.lambda.SwitchingFunction1
import app.util.getErrorImageRes
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import java.net.HttpURLConnection
import kotlinx.coroutines.launch

fun AdvancedSearchFragment.observeResultsList() {
  viewModel.resourceSource.observe(
    viewLifecycleOwner,
    Observer {
      binding.t.hint = getString(
        R.string.advanced_search_fragment_search_field_hint,
        it.searchColumnDisplayName
      )
    }
  )

  viewModel.resultsData.observe(
    viewLifecycleOwner,
    Observer {
      resourceAdapter.submitList(it)
      // An empty list leaves any status message in place; the message is hidden only when rows
      // arrive.
      if (it.isNotEmpty()) showStatusMessage(false)
    }
  )

  viewModel.networkStateData.observe(
    viewLifecycleOwner,
    Observer { initialLoadState ->
      binding.u.isRefreshing = initialLoadState == NetworkState.LOADING

      if (initialLoadState == NetworkState.FAILED || initialLoadState == NetworkState.NETWORK_ERROR) {
        // HTTP 503 is shown as the offline-mode prompt even when rows are listed. Other failures
        // show an error only when the list is empty, so earlier rows stay visible.
        if (initialLoadState.code == HttpURLConnection.HTTP_UNAVAILABLE) {
          showStatusMessage(
            show = true,
            resId = R.string.advanced_search_fragment_offline_mode_prompt,
            imageRes = R.drawable.no_internet_image
          )
        } else if(resourceAdapter.itemCount == 0){
          showStatusMessage(
            show = true,
            imageRes = getErrorImageRes(initialLoadState.code),
            message = initialLoadState.message
          )
        }
      } else if (initialLoadState == NetworkState.SUCCESS) {
        // A search that found nothing says so; rows that arrive later take its place. The footer
        // counts a result that fits one page.
        footerAdapter.updateState(initialLoadState)
        // The empty check and the scroll to the top run on the view lifecycle scope, so they are
        // dropped if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
          // counted where the results are kept: the rows drawn may still be the last search's
          if (footerAdapter.loadItemCount() == 0) showStatusMessage(true)
          binding.r.scrollToPosition(0)
        }
      }
    }
  )

  viewModel.offlineModeData.observe(
    viewLifecycleOwner,
    Observer { state ->
      footerAdapter.updateState(state)
    }
  )

  viewModel.searchHintData.observe(
    viewLifecycleOwner,
    Observer { shouldShowSearchHint ->
      footerAdapter.showLoading = shouldShowSearchHint ?: false
    }
  )


  // Going offline checks the chosen column (SwitchingFunction1 18); online there is nothing to check.
  viewModel.offlineModeDelegate.offlineModeLiveData.map { offline -> if (offline) true else null }.observe(
    viewLifecycleOwner,
    FunctionObserverAdapter(18, SwitchingFunction1(18, viewModel, this))
  )

  // Leaving offline mode resets the footer to SUCCESS; entering it is handled by the observer
  // above.
  viewModel.offlineModeDelegate.offlineModeLiveData.observe(
    viewLifecycleOwner,
    Observer { offlineModeEnabled ->
      if (!offlineModeEnabled) {
        footerAdapter.updateState(NetworkState.SUCCESS)
      }
    }
  )
}
