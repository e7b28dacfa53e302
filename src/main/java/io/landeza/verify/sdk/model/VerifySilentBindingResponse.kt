/*
 * Turns a silent-binding verification response into JSON and back through a file-private Klaxon
 * instance.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

data class VerifySilentBindingResponse (
    val success: Boolean,
    val message: String = "",
    val challengeHash: String,
    val keyHashFirst6: String,
    val device: Device
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        // Same two-step parse: text to JsonObject, then object to this class.
        fun fromJson(json: String) = (klaxon.parser(VerifySilentBindingResponse::class).parse(StringReader(json)) as JsonObject).let { jsonObject -> klaxon.fromJsonObject(jsonObject, VerifySilentBindingResponse::class.java, VerifySilentBindingResponse::class) as VerifySilentBindingResponse? }
    }
}

private val klaxon = Klaxon()
