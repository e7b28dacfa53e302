/*
 * Holds a FIDO verification challenge and its options, converted to and from JSON by Klaxon.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

data class FidoVerifyRequest (
    val challenge: String,
    val allowCredentials: List<AllowedCredentials>,
    val timeout: Long,
    val userVerification: String,
    @Json(name = "rpId") val rpID: String
) {
    // The rpID property is written and read under the JSON key rpId.
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) =
            klaxon.parse<FidoVerifyRequest>(json)
    }
}
