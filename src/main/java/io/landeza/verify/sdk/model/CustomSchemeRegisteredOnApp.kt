package io.landeza.verify.sdk.model

import com.beust.klaxon.Klaxon

private val klaxon = Klaxon()

/**
 * Whether an app on the device handles the page's scheme and host.
 */
data class CustomSchemeRegisteredOnApp(
    val isCustomSchemeRegisteredOnApp: Boolean,
    val success: Boolean,
    val message: String,
) {
    // The JSON key isCustomSchemeRegisteredOnApp repeats the event's name.
    fun toJson() = klaxon.toJsonString(this)

    companion object {
        fun fromJson(json: String) = klaxon.parse<CustomSchemeRegisteredOnApp>(json)
    }
}
