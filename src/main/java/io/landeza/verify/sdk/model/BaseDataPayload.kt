/*
 * Holds a payload's id, version and encryption flag, converted to and from JSON with one Klaxon
 * instance private to this file.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class BaseDataPayload(
    val isEncrypted: Boolean,
    val id: String,
    val version: Long
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        public fun fromJson(json: String) = klaxon.parse<BaseDataPayload>(json)
    }
}
