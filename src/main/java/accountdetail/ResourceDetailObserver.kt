/*
 * Turns each received value into the resource details sheet's view. Kind 0 rebuilds the rows from
 * a ResourceDetail, and every other kind, not only 1, shows the error state from a NetworkState. A
 * null value changes nothing in either case.
 */
package accountdetail

import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.ResourceDetail
import com.calvodex.pam360.ui.accounts.detail.ResourceDetailBottomSheet
import com.calvodex.pam360.util.NetworkState

/**
 * The resource details sheet's observers, merged: [kind] 0 shows the details as rows (a blank value
 * shows "-"), 1 shows the failure's message in the error state.
 */
class ResourceDetailObserver(private val sheet: ResourceDetailBottomSheet, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val detail = value as ResourceDetail? ?: return Unit
                // The fixed rows come first, in this order, followed by one row per custom field
                // under its own label; a null customFields adds none.
                val rows = listOf(
                    R.string.resource_detail_name to detail.resourceName,
                    R.string.resource_detail_description to detail.resourceDescription,
                    R.string.resource_detail_type to detail.resourceType?.resourceName,
                    R.string.resource_detail_dns_name to detail.dnsName,
                    R.string.resource_detail_department to detail.department,
                    R.string.resource_detail_location to detail.location,
                    R.string.resource_detail_owner to detail.resourceOwner,
                    R.string.resource_detail_url to detail.resourceUrl,
                    R.string.resource_detail_domain to detail.domainName
                ).map { sheet.getString(it.first) to it.second } +
                    detail.customFields.orEmpty().map { it.customFieldLabel to it.customFieldValue }
                val container = sheet.binding.detailContainer
                // Cleared first so that a second delivery replaces the rows instead of adding to
                // them.
                container.removeAllViews()
                for ((label, text) in rows) {
                    val row = ResourceDetailBottomSheet.createBinding(sheet)
                    row.label.text = label
                    // Null and blank values, such as "  ", both show "-".
                    row.value.text = text?.ifBlank { null } ?: "-"
                    container.addView(row.root)
                }
                sheet.updateViewState()
            }
            else -> {
                val state = value as NetworkState? ?: return Unit
                // An empty message falls back to the no-data string.
                sheet.updateViewState(canShowError = true, label = state.message.ifEmpty { sheet.getString(R.string.no_data_available) })
            }
        }
        return Unit
    }
}
