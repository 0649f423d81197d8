/*
 * Holds one advanced search criterion plus its editable search text.
 */
package domain.search

data class DomainAdvancedSearchFilter(
    val searchColumn: String,
    val searchColumnDisplayName: String,
    val searchType: String
) {
    var searchText = ""

    companion object
}
