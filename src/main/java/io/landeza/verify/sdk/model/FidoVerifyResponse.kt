/*
 * Converts a verify result and its nested data, device and error codes to and from JSON text.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

data class FidoVerifyResponse (
    val success: Boolean,
    val message: String,
    val data: DataVerify,
    val device: Device,
    val errorCodes: List<String>
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        // Input whose top-level JSON value isn't an object fails at the cast, and the declared
        // result is nullable.
        public fun fromJson(json: String) = (klaxon.parser(FidoVerifyResponse::class).parse(StringReader(json)) as JsonObject)
            .let { klaxon.fromJsonObject(it, FidoVerifyResponse::class.java, FidoVerifyResponse::class) as FidoVerifyResponse? }
    }
}

private val klaxon = Klaxon()
