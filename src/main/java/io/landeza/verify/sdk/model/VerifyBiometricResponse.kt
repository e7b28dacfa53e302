/*
 * Turns a biometric verification response into JSON and back through a file-private Klaxon
 * instance.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.Json
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

data class VerifyBiometricResponse (
    val success: Boolean,
    val message: String,
    val encryptedChallenge: String?,
    @Json(name = "credentialId")
    val credentialID: String,
    val errorCodes: List<String>,
    val device: Device
) {
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        // Throws if the top level of the text is not a JSON object.
        fun fromJson(json: String) = (klaxon.parser(VerifyBiometricResponse::class).parse(StringReader(json)) as JsonObject).let { jsonObject -> klaxon.fromJsonObject(jsonObject,VerifyBiometricResponse::class.java, VerifyBiometricResponse::class) as VerifyBiometricResponse? }
    }
}

private val klaxon = Klaxon()
