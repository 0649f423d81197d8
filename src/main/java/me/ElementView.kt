package me

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** A JSON value of a request body: true or false. */
typealias BooleanValue = JsonPrimitive

/** A request body being built: its members by name. */
class ElementView {
    val members = LinkedHashMap<String, JsonElement>()

    fun put(key: String, value: String) {
        members[key] = JsonPrimitive(value)
    }

    fun toJsonObject() = JsonObject().apply { members.forEach { (key, value) -> add(key, value) } }
}
