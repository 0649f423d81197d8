/*
 * Builds the Gson used across the data layer to read and write server JSON. `getGson` builds a new
 * instance on each call, adding adapters that accept loosely typed numbers and booleans, map
 * localized status text to enums, and unwrap list payloads. Custom fields are read through another
 * fresh Gson from `getGson`, so every adapter applies to them too. `userLanguage` must be set
 * before any `StatusInfo` or `AccountPasswordStatus` is read. Outgoing models are wrapped in a
 * `PAMRequest`.
 */
package com.calvodex.pam360.data.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSerializer
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.AccountPasswordStatus
import com.calvodex.pam360.data.model.PAMRequest
import com.calvodex.pam360.data.model.PasswordRequestStatus
import com.calvodex.pam360.data.model.PasswordStatus
import com.calvodex.pam360.data.model.TelnoVanAccountsResponse
import com.calvodex.pam360.data.model.TelnoVanCustomField
import com.calvodex.pam360.data.model.TelnoVanFieldsResponse
import com.calvodex.pam360.data.model.PersonalPassphraseInfo
import com.calvodex.pam360.data.model.StatusInfo
import com.calvodex.pam360.data.model.UserRole
import com.calvodex.pam360.util.ResourceType
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.regex.Pattern
import app.util2.getLocalizedResources
import org.json.JSONObject

class GsonUtil (private val appContext: Context) {

    /**
     * Selects which localized string resources the status adapters compare against. Reading a
     * `StatusInfo` or `AccountPasswordStatus` before this is assigned throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var userLanguage: String

    /** The Gson with all adapters below, as a property. */
    @get:JvmName("gsonInstance")
    val gson: Gson get() = getGson()

    /** The same, in the form the account sheet calls. */
    fun gson(): Gson = getGson()

    /**
     * Returns a new builder result each call, so callers should keep the instance if they use it
     * repeatedly. The `gson` property's getter is renamed for the JVM because it would otherwise
     * share this method's signature.
     */
    fun getGson(): Gson = GsonBuilder().apply {

        // Registered only for the primitive `int` type, so boxed `Integer` fields keep Gson's
        // default handling.
        registerTypeAdapter(
            Int::class.javaPrimitiveType,
            object : TypeAdapter<Number>() {
                override fun write(out: JsonWriter, value: Number) {
                    out.value(value)
                }

                // Reads through `nextString`, which also accepts numeric tokens. So `12` and
                // `"12"` both give 12, while `""` and `"null"` give null. `"1.5"` or `"abc"` fail
                // `toInt()` and are rethrown as `JsonParseException`.
                override fun read(jIn: JsonReader): Number? {
                    if (jIn.peek() == JsonToken.NULL) {
                        jIn.nextNull()
                        return null
                    }
                    try {
                        val content = jIn.nextString()
                        return if ("" == content || "null" == content) {
                            null
                        } else content.toInt()
                    } catch (e: NumberFormatException) {
                        throw JsonParseException(e)
                    }

                }
            }
        )

        registerTypeAdapter(
            Boolean::class.javaPrimitiveType,
            object : TypeAdapter<Boolean?>() {
                override fun write(out: JsonWriter, value: Boolean?) {
                    out.value(value)
                }

                // Real JSON booleans are read directly. A number token reaches `nextBoolean` and
                // throws. Only string tokens get the text mapping below.
                override fun read(jIn: JsonReader): Boolean? {
                    if (jIn.peek() == JsonToken.NULL) {
                        jIn.nextNull()
                        return null
                    }

                    if (jIn.peek() != JsonToken.STRING)
                        return jIn.nextBoolean()

                    try {
                        val content = jIn.nextString()
                        return if ("" == content) {
                            null
                        } else {
                             // Matching ignores case, and the first branch wins. `"Success"` gives
                             // true and `"FAILED"` gives false. Any other text goes to
                             // `toBoolean()`, which is true only for `"true"`, so `"yes"` gives
                             // false.
                             when {
                                content.equals("true", true) ||
                                        content.equals("success", true) ->
                                    true
                                content.equals("false", true) ||
                                        content.equals("failure", true) ||
                                        content.equals("failed", true) ->
                                    false
                                else -> content.toBoolean()
                            }
                        }
                    } catch (e: NumberFormatException) {
                        throw JsonParseException(e)
                    }

                }
            }
        )

        registerTypeAdapter(StatusInfo::class.java, StatusInfoTypeAdapter())
        // Registered as a serializer only, so writing uses the type's own `toJsonObject()` and
        // reading keeps Gson's default.
        registerTypeAdapter(me.ElementView::class.java, JsonSerializer<me.ElementView> { body, _, _ -> body.toJsonObject() })

        registerTypeAdapter(
            PersonalPassphraseInfo.Status::class.java,
            PersonalPassphraseInfoJsonDeserializer()
        )

        registerTypeAdapter(AccountPasswordStatus::class.java, AccountPasswordStatusTypeAdapter())

        registerTypeAdapter(
            TelnoVanFieldsResponse.TelnoVanCustomFieldList::class.java,
            TelnoVanCustomFieldsListTypeAdapter()
        )
        registerTypeAdapter(
            TelnoVanAccountsResponse.AccountsList::class.java,
            TelnoVanAccountsListTypeAdapter()
        )

        registerTypeAdapter(ResourceType::class.java, ResourceTypeAdapter())
        // A hierarchy adapter, so it also covers every subclass of `util.ResourceFilter`, not only
        // the exact class.
        registerTypeHierarchyAdapter(util.ResourceFilter::class.java, util.ResourceFilter.JsonForm)
        registerTypeAdapter(UserRole::class.java, UserRoleTypeAdapter())

        // Only fields annotated with @Expose are serialized and deserialized
        excludeFieldsWithoutExposeAnnotation()

    }.create()


    inner class StatusInfoTypeAdapter : TypeAdapter<StatusInfo>() {

        // Captures the text after the first `-` up to the last `[` that follows it, since `.+` is
        // greedy. For `"waiting -ops lead[2]"` group 1 is `"ops lead"`.
        private val statusPattern = Pattern.compile("(?:-)(.+)(?:\\[)")

        // A null reader or a blank value is treated as a request still waiting for its first
        // approver.
        override fun read(`in`: JsonReader?): StatusInfo {
            val statusRaw = `in`?.nextString() ?: ""
            val localisedResource = appContext.getLocalizedResources(userLanguage)

            // Uses a case-sensitive substring test against the phrases for the user's language,
            // checked in order with the first match winning. Phrases tested earlier therefore take
            // priority when one phrase contains another. Text matching none of them becomes
            // `UNKNOWN`.
            val status = when {
                statusRaw.isBlank() -> PasswordRequestStatus.PENDING_DUAL_APPROVAL_FIRST_APPROVER
                statusRaw.contains(localisedResource.getString(R.string.password_request_status_checked_out), false) -> PasswordRequestStatus.CHECKED_OUT
                statusRaw.contains(localisedResource.getString(R.string.password_request_status_approved), false) -> PasswordRequestStatus.APPROVED
                statusRaw.contains(localisedResource.getString(R.string.password_request_status_pending_request), false) -> PasswordRequestStatus.PENDING
                statusRaw.contains(localisedResource.getString(R.string.password_request_status_pending_but_in_use), false) -> PasswordRequestStatus.PENDING_RESOURCE_IN_USE

                statusRaw.contains(localisedResource.getString(R.string.password_request_status_pending_you_already_approved_this_multi_approval), false)
                        ||
                        statusRaw.contains(localisedResource.getString(R.string.password_request_status_pending_you_already_approved_this_dual_approval), false)
                -> PasswordRequestStatus.PENDING_DUAL_APPROVAL_YOU_APPROVED

                statusRaw.contains(localisedResource.getString(R.string.password_request_status_pending_some_one_else_approved_multi_approval), false)
                        ||
                        statusRaw.contains(localisedResource.getString(R.string.password_request_status_pending_some_one_else_approved_dual_approval), false) ->
                    PasswordRequestStatus.PENDING_DUAL_APPROVAL_SOMEONE_APPROVED

                else -> PasswordRequestStatus.UNKNOWN
            }
            // The approver name is taken only when someone else has approved. For any other
            // status, or when the pattern finds no match, it is null.
            val approvedBy = if (status != PasswordRequestStatus.PENDING_DUAL_APPROVAL_SOMEONE_APPROVED) null else {
                val matcher = statusPattern.matcher(statusRaw)
                if (matcher.find()) matcher.group(1) else null
            }

            return StatusInfo(statusRaw, status, approvedBy)
        }

        // Writes back only the raw server text, so a write followed by a read recomputes status
        // and approver from that text. A null value is written as an empty string.
        override fun write(out: JsonWriter?, value: StatusInfo?) {
            if (out != null) {
                out.value(value?.raw ?: "")
            }
        }
    }

    inner class AccountPasswordStatusTypeAdapter : TypeAdapter<AccountPasswordStatus>() {

        override fun read(jIn: JsonReader): AccountPasswordStatus {
            // Keeps the raw text next to the parsed status so that `write` can return exactly what
            // was received.
            val statusRaw = jIn.nextString() ?: ""
            val status =
                PasswordStatus.from(
                    appContext,
                    statusRaw,
                    userLanguage
                )

            return AccountPasswordStatus(statusRaw, status)
        }

        override fun write(out: JsonWriter, value: AccountPasswordStatus) {
            out.value(value.raw)
        }

    }

    /**
     * A plain nested class, because it needs no state from `GsonUtil`.
     */
    class PersonalPassphraseInfoJsonDeserializer : JsonDeserializer<PersonalPassphraseInfo.Status> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): PersonalPassphraseInfo.Status {
            // A missing element throws at `!!`, and a non-primitive element throws at `asString`.
            val statusRaw = json!!.asString

            // Compares exactly against each constant's `rawName`. Only `NEED` sets the flag to
            // true, and any other text falls to `NOT_SET`.
            return when (statusRaw) {
                PersonalPassphraseInfo.Status.Info.NEED.rawName
                -> PersonalPassphraseInfo.Status(true, PersonalPassphraseInfo.Status.Info.NEED)
                PersonalPassphraseInfo.Status.Info.NOT_NEED.rawName
                -> PersonalPassphraseInfo.Status(false, PersonalPassphraseInfo.Status.Info.NOT_NEED)
                else-> PersonalPassphraseInfo.Status(false, PersonalPassphraseInfo.Status.Info.NOT_SET)
            }
        }

    }

    //region CUSTOM RESPONSE TYPE ADAPTERS PERSONAL
    inner class TelnoVanCustomFieldsListTypeAdapter :
        JsonDeserializer<TelnoVanFieldsResponse.TelnoVanCustomFieldList> {
        /**
         * Declared `inner` so that it can call the outer `getGson()`.
         */
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): TelnoVanFieldsResponse.TelnoVanCustomFieldList {
            // An object, a primitive or null in place of the array yields an empty list instead of
            // an error.
            return if (json !is JsonArray) TelnoVanFieldsResponse.TelnoVanCustomFieldList(emptyList())
            else {
                val customFieldsArray = json.asJsonArray
                val customFieldsListRaw = ArrayList<TelnoVanCustomField>(customFieldsArray.size()).apply {
                    customFieldsArray.forEach {
                        // Each element goes through a fresh full Gson, so the `@Expose` filter and
                        // the int and boolean adapters apply to every field.
                        add(getGson().fromJson(it, TelnoVanCustomField::class.java))
                    }
                }
                TelnoVanFieldsResponse.TelnoVanCustomFieldList(customFieldsListRaw)
            }
        }

    }

    class TelnoVanAccountsListTypeAdapter :
        JsonDeserializer<TelnoVanAccountsResponse.AccountsList> {
        /**
         * Keeps each account as an untyped `org.json` `JSONObject`, so callers can read any key
         * without a model class.
         */
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): TelnoVanAccountsResponse.AccountsList {
            return if (json !is JsonArray) TelnoVanAccountsResponse.AccountsList(emptyList())
            else {
                val accountArray = json.asJsonArray
                val accountListRaw = ArrayList<JSONObject>(accountArray.size()).apply {
                    accountArray.forEach {
                        // Serializes the element back to text and parses it with `org.json`. An
                        // element that is not a JSON object makes the `JSONObject` constructor
                        // throw `JSONException`.
                        add(JSONObject(it.toString()))
                    }
                }
                TelnoVanAccountsResponse.AccountsList(accountListRaw)
            }
        }

    }
    //endregion

    class ResourceTypeAdapter : TypeAdapter<ResourceType>() {

        /**
         * An empty category gives `OTHER`. An unrecognized one also gives `OTHER`, with
         * `resourceName` set to the received text.
         */
        override fun read(jIn: JsonReader): ResourceType {
            val categoryRaw = jIn.nextString() ?: ""

            return if (categoryRaw.isNullOrEmpty())
                ResourceType.OTHER
            else
                ResourceType.fromResourceType(categoryRaw) ?: ResourceType.OTHER.apply { resourceName = categoryRaw }
        }

        override fun write(out: JsonWriter, value: ResourceType) {
            // Writes the constant's `name`, not `resourceName`.
            out.value(value.name)
        }

    }

    class UserRoleTypeAdapter : TypeAdapter<UserRole>() {

        /**
         * Matches the raw text exactly against each role's `mName`, and falls back to `CUSTOM`
         * carrying that text.
         */
        override fun read(jIn: JsonReader): UserRole {
            val roleRaw = jIn.nextString()
            return if (roleRaw.isNullOrEmpty())
                UserRole.CUSTOM.apply { this.mName = roleRaw ?: "" }
            else
                UserRole.values().firstOrNull { it.mName == roleRaw } ?: UserRole.CUSTOM.apply { this.mName = roleRaw }
        }

        override fun write(out: JsonWriter, value: UserRole) {
            out.value(value.mName)
        }

    }

    fun <T> toRequestJson(model : T) : String {
        return getGson().toJson(PAMRequest(PAMRequest.RequestOperation(model)))
    }

    /** [json] read as a [type], or null without it. */
    fun <T> deserializeFromJson(json: String?, type: Class<T>): T? = json?.let { getGson().fromJson(it, type) }

    /** The request form under the name that most callers use. */
    fun <T> toJson(model: T): String = toRequestJson(model)

}
