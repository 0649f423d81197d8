package util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.calvodex.pam360.util.PamConstants
import java.lang.reflect.Type
import com.calvodex.pam360.util.ResourceFilter as ListFilter

/**
 * A listing made available offline, as the resource download takes it: what it asks the server
 * for, and [fetchInputData], the key that the listing's rows are kept under offline.
 */
sealed class ResourceFilter(val fetchInputData: String?) {
    object Favourite : ResourceFilter(ListFilter.FAVOURITEPASSWORD.id)
    object Department : ResourceFilter("DEPARTMENT")
    object Owner : ResourceFilter("OWNER")
    object Total : ResourceFilter(PamConstants.TOTAL_RESOURCES_GROUPING_KEY)
    data class Tab(val tabName: String) : ResourceFilter(tabName)
    data class Resource(val resourceType: String, val resourceSubType: String?) : ResourceFilter(resourceSubType ?: resourceType)

    companion object {
        /** The download for the resource list's [filter]. */
        fun of(filter: ListFilter): ResourceFilter = when (filter) {
            ListFilter.ALLMYPASSWORD -> Total
            ListFilter.FAVOURITEPASSWORD -> Favourite
            else -> Tab(filter.id)
        }
    }

    /** The filter in the work's input: its kind and, for a tab or resource type, what it names. */
    object JsonForm : JsonSerializer<ResourceFilter>, JsonDeserializer<ResourceFilter> {
        override fun serialize(src: ResourceFilter, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = JsonObject().apply {
            addProperty("kind", src.javaClass.simpleName)
            when (src) {
                is Tab -> addProperty("tabName", src.tabName)
                is Resource -> { addProperty("resourceType", src.resourceType); addProperty("resourceSubType", src.resourceSubType) }
                else -> Unit
            }
        }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ResourceFilter {
            val o = json.asJsonObject
            return when (o.get("kind").asString) {
                "Favourite" -> Favourite
                "Department" -> Department
                "Owner" -> Owner
                "Tab" -> Tab(o.get("tabName").asString)
                "Resource" -> Resource(o.get("resourceType").asString, o.get("resourceSubType")?.takeIf { !it.isJsonNull }?.asString)
                else -> Total
            }
        }
    }
}
