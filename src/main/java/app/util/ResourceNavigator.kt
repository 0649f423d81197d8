package app.util

import android.content.Context
import android.content.Intent
import com.calvodex.pam360.data.model.ResourceGroupDetail
import com.calvodex.pam360.ui.resourceGroups.ResourceGroupsActivity
import groups.NodeKind
import com.calvodex.pam360.R
import domain.search.DomainAdvancedSearchFilter
import app.db.SearchQueryBuilder

/** Opens a resource group's next level from the home screen, in the resource groups screen. */
object ResourceNavigator {

    /** The enterprise search's column until the user picks another: the resource's name. */
    fun getDefaultSearchFilter(context: Context) =
        DomainAdvancedSearchFilter("RESOURCENAME", context.getString(R.string.advanced_search_default_column), "")

    /** The columns that the search can match on offline (SwitchingFunction1 18 falls back to the default from any other). */
    fun getSearchFilters(context: Context) = SearchQueryBuilder.columns.map { DomainAdvancedSearchFilter(it, it, "") }

    /** At the parent level the sub groups are those of the group's owner, below it those of the group itself. */
    fun navigate(context: Context, detail: ResourceGroupDetail, kind: NodeKind, isParentNode: Boolean) {
        val arguments = when (kind) {
            NodeKind.GROUP -> ResourceGroupsActivity.groupsArguments(
                if (isParentNode) detail.groupOwnerId else detail.groupId, null, detail.groupName, "GROUPNODE", detail.isNodeName
            )
            NodeKind.RESOURCE -> ResourceGroupsActivity.resourcesArguments(detail.groupId, detail.groupName)
        }
        context.startActivity(
            Intent(context, ResourceGroupsActivity::class.java)
                .putExtra(ResourceGroupsActivity.EXTRA_NODE_KIND, kind.name)
                .putExtra(ResourceGroupsActivity.EXTRA_ARGUMENTS, arguments)
        )
    }
}
