/*
 * Holds a data string with its encryption flag, id and numeric version, and converts the record to
 * and from JSON.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class EncryptedDataPayload(
    val data: String,
    val isEncrypted: Boolean,
    val id: String,
    val version: Long
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<EncryptedDataPayload>(json)
    }
}
