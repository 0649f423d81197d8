/*
 * Runs one of several callbacks chosen by c, casting v, w and the incoming value o to the types
 * that branch expects. Case 18 logs a bucketed build-number analytics event. Cases 19 and 28 fill
 * a certs or CSR list or show its empty state. Cases 20 and 23 reload resource or resource-group
 * data. Every other c does nothing, and each branch returns Unit.
 */
package androidx.lifecycle

import app.analytics.AnalyticsTracker
import android.view.View
import app.certs.CertsFragment
import app.certs.CertsViewModel
import com.calvodex.pam360.data.model.CSRListDetail
import com.calvodex.pam360.data.model.CertMeta
import com.calvodex.pam360.R
import com.calvodex.pam360.core.zennonix.BuildNumber
import app.csr.CsrFragment
import app.csr.CsrViewModel
import com.calvodex.pam360.util.ResourceFilter
import app.resourcegroups.ResourceGroupsFragment
import app.resourcegroups.ResourceGroupsViewModel
import ui.resource.ResourceListFragment
import ui.resources.ResourceViewModel
import whatsnew.SettingsHolder

/**
 * Callback shared by several call sites; [c] selects the behaviour and [v] and [w] hold its captured values.
 */
class h1_2(@JvmField val c: Int, @JvmField val v: Any?, @JvmField val w: Any?) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        return when (c) {
            // Only a non-null o that differs from the stored buildNumberMillis preference acts.
            // The preference then takes o, but the event parameter and the bucket both come from
            // the captured w.
            18 -> {
                val settingsPreferences = (v as SettingsHolder).settingsPreferences
                val buildNumberMillis = w as String
                val currentMillis = o as String?
                if (currentMillis != null && currentMillis != settingsPreferences.buildNumberMillis) {
                    val hashMap = HashMap<String, String>()
                    hashMap["build_number_millis"] = buildNumberMillis
                    settingsPreferences.buildNumberMillis = currentMillis
                    // parseInt runs after the preference is written, so a non-numeric w throws
                    // NumberFormatException with the new value already stored. The tests run from
                    // the top down: 7500 logs B7001_8000, 5000 fails the >5000 test and logs
                    // B4000_5000, and anything under 4000 logs nothing.
                    val buildNumber = Integer.parseInt(buildNumberMillis)
                    when {
                        buildNumber > 8000 -> AnalyticsTracker.addEvent(BuildNumber.B8001_9000.name, "BuildNumber", hashMap)
                        buildNumber > 7000 -> AnalyticsTracker.addEvent(BuildNumber.B7001_8000.name, "BuildNumber", hashMap)
                        buildNumber > 6000 -> AnalyticsTracker.addEvent(BuildNumber.B6001_7000.name, "BuildNumber", hashMap)
                        buildNumber > 5000 -> AnalyticsTracker.addEvent(BuildNumber.B5001_6000.name, "BuildNumber", hashMap)
                        buildNumber >= 4000 -> AnalyticsTracker.addEvent(BuildNumber.B4000_5000.name, "BuildNumber", hashMap)
                    }
                }
                Unit
            }
            19 -> {
                val fragment = v as CertsFragment
                val viewModel = w as CertsViewModel
                val list = o as List<*>?
                fragment.footerAdapter.notifyItemChanged(0)
                if (list != null) {
                    if (list.isNotEmpty()) {
                        // The cast to List<CertMeta> is unchecked, and b9.f_2(14, fragment,
                        // viewModel) goes along as the second argument of submitList.
                        fragment.certsAdapter.submitList(list as List<CertMeta>, b9.f_2(14, fragment, viewModel))
                    } else {
                        // While a search is active, an empty list shows the search image and
                        // message; otherwise it shows the no-data pair.
                        val isSearchActive = viewModel.searchActive
                        fragment.showErrorState(
                            if (isSearchActive) R.drawable.no_search_image else R.drawable.no_data_image,
                            fragment.getString(
                                if (isSearchActive) R.string.certs_fragment_no_search_data_message
                                else R.string.certs_fragment_no_data_message
                            ),
                            true
                        )
                    }
                }
                Unit
            }
            20 -> {
                val fragment = v as ResourceListFragment
                val viewModel = w as ResourceViewModel
                // Any non-null Boolean, true or false, starts the reload.
                if (o as Boolean? != null) {
                    // Plain resource lists reload their filter. Resource-group lists instead reload
                    // this fragment's group.
                    if (!fragment.isResourceGroupResources) {
                        viewModel.updateFilter(viewModel.filter)
                    } else {
                        viewModel.updateFilter(ResourceFilter.getResourceFilter(fragment.resourceGroupId))
                    }
                    // The list is scrolled to the top and emptied before the paging refresh, which
                    // is skipped when pagingStatus has no value.
                    fragment.binding.resourceRecyclerView.scrollToPosition(0)
                    fragment.resourceAdapter.submitList(null)
                    viewModel.pagingStatus.value?.refresh?.invoke()
                }
                Unit
            }
            23 -> {
                // Unlike the other branches, v holds the view model and w holds the fragment.
                val viewModel = v as ResourceGroupsViewModel
                val fragment = w as ResourceGroupsFragment
                if (o as Boolean? != null) {
                    val isNodeName = fragment.isNodeName
                    viewModel.fetchResourceGroups(fragment.nodeType, fragment.groupId, fragment.groupOwnerId, isNodeName)
                }
                // This is posted on every call, even when o is null and nothing is fetched.
                viewModel.refresher.getRefreshEvent().postValue(null)
                Unit
            }
            28 -> {
                val fragment = v as CsrFragment
                val viewModel = w as CsrViewModel
                val list = o as List<*>?
                fragment.footerAdapter.notifyItemChanged(0)
                if (list != null) {
                    if (list.isNotEmpty()) {
                        fragment.csrAdapter.submitList(list as List<CSRListDetail>, b9.f_2(22, fragment, viewModel))
                    } else {
                        val isSearchActive = viewModel.searchActive
                        fragment.showEmptyState(
                            if (isSearchActive) R.drawable.no_search_image else R.drawable.no_data_image,
                            fragment.getString(
                                if (isSearchActive) R.string.csr_fragment_no_search_data_message
                                else R.string.csr_fragment_no_data_message
                            ),
                            true
                        )
                    }
                }
                Unit
            }
            else -> Unit
        }
    }
}
