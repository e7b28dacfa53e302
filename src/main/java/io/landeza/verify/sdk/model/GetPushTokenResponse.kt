/*
 * Converts a reply carrying a push token, its push type, a success flag and the device to and from
 * JSON text.
 */
package io.landeza.verify.sdk.model

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import java.io.StringReader

data class GetPushTokenResponse (
    val pushToken: String,
    val pushType : PushSupport,
    val success: Boolean,
    val device: Device
) {
    public fun toJson() = klaxon.toJsonString(this)

    companion object {
        // Casts the parsed value to JsonObject first, so a JSON array or scalar fails there.
        public fun fromJson(json: String) = (klaxon.parser(GetPushTokenResponse::class).parse(StringReader(json)) as JsonObject)
            .let { klaxon.fromJsonObject(it, GetPushTokenResponse::class.java, GetPushTokenResponse::class) as GetPushTokenResponse? }
    }
}

private val klaxon = Klaxon()
