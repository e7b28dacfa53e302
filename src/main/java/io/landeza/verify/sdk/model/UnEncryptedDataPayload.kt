/*
 * Converts an unencrypted payload to and from JSON through a file-private Klaxon instance.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

private val klaxon = Klaxon()

data class UnEncryptedDataPayload(
    val data: Data,
    val isEncrypted: Boolean,
    val id: String,
    val version: Long
) {

    fun toJson() = klaxon.toJsonString(this)

    companion object {
        // Casting to JsonObject fails unless the top-level JSON is an object, and that object is
        // then bound to the constructor.
        fun fromJson(json: String) = (klaxon.parser(UnEncryptedDataPayload::class).parse(StringReader(json)) as JsonObject).let { jsonObject -> klaxon.fromJsonObject(jsonObject,UnEncryptedDataPayload::class.java, UnEncryptedDataPayload::class) as UnEncryptedDataPayload? }
    }
}
