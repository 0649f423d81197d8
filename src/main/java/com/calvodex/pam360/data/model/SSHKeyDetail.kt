package com.calvodex.pam360.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.Expose as a_2
import com.google.gson.annotations.SerializedName as c_2

/**
 * This class represents the detail of an SSH key.
 *
 * @property createdBy The user who created the SSH key.
 * @property creationTime The time when the SSH key was created.
 * @property fingerPrint The fingerprint of the SSH key.
 * @property keyLength The length of the SSH key.
 * @property keyName The name of the SSH key.
 * @property keyType The type of the SSH key.
 * @property isPassphraseAvailable A boolean indicating whether a passphrase is available for the SSH key.
 */
@Keep
data class SSHKeyDetail(
    @field:a_2
    @field:c_2("CreatedBy")
    val createdBy: String,
    @field:a_2
    @field:c_2("CreationTime")
    val creationTime: String,
    @field:a_2
    @field:c_2("FingerPrint")
    val fingerPrint: String,
    @field:a_2
    @field:c_2("KeyLength")
    val keyLength: String,
    @field:a_2
    @field:c_2("KeyName")
    val keyName: String,
    @field:a_2
    @field:c_2("KeyType")
    val keyType: String,
    @field:a_2
    @field:c_2("isPassphraseAvailable")
    val isPassphraseAvailable: Boolean
)
