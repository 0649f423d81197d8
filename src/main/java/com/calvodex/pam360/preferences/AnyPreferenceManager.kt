/*
 * Stores typed preference values as JSON strings in a BasePreference's SharedPreferences and
 * serves them as property delegates. Reads check an in-memory cache, then the file, then the
 * subclass's getDefaultValue. Writes update the cache before the file. The owning BasePreference
 * decides whether the stored key and the JSON value go through its ciphers.
 */
package com.calvodex.pam360.preferences

import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.javaType
import com.google.gson.Gson as JsonConverter

sealed class AnyPreferenceManager<T : Any>(private val gson: JsonConverter) : ReadWriteProperty<BasePreference, T> {

    abstract fun getDefaultValue(property: KProperty<*>): T
    /**
     * Keyed by preference key, so one manager can back several properties; emptied only by
     * resetCache.
     */
    private val cache = HashMap<String, T>()

    fun resetCache() {
        cache.clear()
    }

    override fun getValue(thisRef: BasePreference, property: KProperty<*>): T {
        val preferenceKey = property.getPreferenceKey()

        // containsKey is used because T is non-null, so a cached value never reads back as null; a
        // miss, including a default fallback, is cached but not written to the file.
        return if (cache.containsKey(preferenceKey)) {
            cache[preferenceKey]!!
        } else {
            val value = getValueFromJson(thisRef, property, getDefaultValue(property))
            cache[preferenceKey] = value
            value
        }
    }

    override fun setValue(thisRef: BasePreference, property: KProperty<*>, value: T) {
        val preferenceKey = property.getPreferenceKey()
        cache[preferenceKey] = value
        setValueAsJson(thisRef, property, value)
    }

    private fun getValueFromJson(thisRef: BasePreference, property: KProperty<*>, defaultValue: T): T {
        var preferenceKey = property.getPreferenceKey()
        if (thisRef.shouldEncryptKey) {
            preferenceKey = thisRef.encryptKey(preferenceKey)
        }
        val actualValue = thisRef.prefs.value.getString(preferenceKey, null) ?: return defaultValue
        val storedString = if(thisRef.shouldEncryptValue) {
            thisRef.decryptValue(actualValue, thisRef.preferenceFileName)
        } else {
            actualValue
        }
        // returnType.javaType keeps generic arguments, so a list or map property is rebuilt as its
        // declared type.
        return gson.fromJson(storedString, property.returnType.javaType)
    }

    private fun setValueAsJson(thisRef: BasePreference, property: KProperty<*>, value: T) {
        var data = gson.toJson(value)
        var preferenceKey = property.getPreferenceKey()
        if (thisRef.shouldEncryptKey) {
            preferenceKey = thisRef.encryptKey(preferenceKey)
        }
        if (thisRef.shouldEncryptValue) {
            data = thisRef.encryptValue(data, thisRef.preferenceFileName)
        }
        // edit from core-ktx applies asynchronously by default, so later reads rely on the cache
        // set in setValue.
        thisRef.prefs.value.edit {
            putString(preferenceKey, data)
        }
    }

    /**
     * Without annotations the property name is the key; otherwise the first annotation's
     * preferenceKey is used, e.g. a property count tagged with key "c" is stored under "c".
     */
    private fun <R> KProperty<R>.getPreferenceKey(): String {
        return if (annotations.isEmpty()) {
            name
        } else {
            annotations.getPreferenceEntry().preferenceKey
        }
    }

}
