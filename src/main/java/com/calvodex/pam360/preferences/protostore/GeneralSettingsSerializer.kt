/*
 * Stores GeneralSettings for a DataStore as UTF-8 JSON text, using the generated kotlinx
 * serializer, and supplies a fresh default instance when nothing is stored yet. Decoding and
 * encoding failures are rethrown as CorruptionException, so DataStore treats them as corrupt data.
 */
package com.calvodex.pam360.preferences.protostore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import com.calvodex.pam360.data.model.GeneralSettings
import java.io.InputStream
import java.io.OutputStream
import javax.inject.Inject
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class GeneralSettingsSerializer @Inject constructor() : Serializer<GeneralSettings> {
    override val defaultValue: GeneralSettings
        get() = GeneralSettings()

    /**
     * Reads the whole stream before decoding it, and treats an IllegalArgumentException from the
     * decoder as corruption, just like a SerializationException.
     */
    override suspend fun readFrom(input: InputStream): GeneralSettings {
        try {
            return Json.decodeFromString(
                deserializer = GeneralSettings.serializer(),
                string = input.readBytes().decodeToString()
            )
        } catch (serializationException: SerializationException) {
            throw CorruptionException("Cannot read AllGeneralSettings - $input.", serializationException)
        } catch (illegalArgumentException: IllegalArgumentException) {
            throw CorruptionException("Cannot read AllGeneralSettings - $input.", illegalArgumentException)
        }
    }

    /**
     * The full JSON string is built before anything is written, so an encoding failure throws
     * before any byte reaches the output.
     */
    override suspend fun writeTo(t: GeneralSettings, output: OutputStream) {
        try {
            output.write(
                Json.encodeToString(
                    serializer = GeneralSettings.serializer(),
                    value = t
                ).encodeToByteArray()
            )
        } catch (serializationException: SerializationException) {
            throw CorruptionException("Cannot write AllGeneralSettings - $t.", serializationException)
        }
    }
}
